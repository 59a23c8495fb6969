/*
 * Watches every block entity's removal and, for bells on the server, drops any player's pending
 * link that points at the removed bell, so that player's next string click starts a fresh
 * selection.
 */
package dev.welrinia.mixin;

import dev.welrinia.WelriNiaSavedData;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntity.class)
public abstract class BlockEntityMixin {
    /**
     * setRemoved belongs to the base BlockEntity class, so this runs for every block entity and
     * the instanceof test below narrows it to bells.
     */
    @Inject(method = "setRemoved", at = @At("HEAD"))
    private void welrinia$onRemoved(CallbackInfo ci) {
        if ((Object) this instanceof BellBlockEntity be) {
            Level level = be.getLevel();
            if (level == null || level.isClientSide()) return;
            ServerLevel serverLevel = (ServerLevel) level;
            // The position is built from dimension and block position, as the bell mixin does, so
            // equals matches the stored pending entries.
            GlobalPos gPos = GlobalPos.of(serverLevel.dimension(), be.getBlockPos());
            // Removes every player's pending link on this bell; stored links are untouched.
            WelriNiaSavedData.pendingLinks.values().removeIf(gPos::equals);
        }
    }
}
