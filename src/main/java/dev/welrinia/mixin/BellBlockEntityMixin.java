/*
 * Runs after a bell block entity's hit handling on the server, and passes the bell's
 * dimension-qualified position and the struck side to the saved data, whose propagateRing spreads
 * the ring.
 */
package dev.welrinia.mixin;

import dev.welrinia.WelriNiaSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BellBlockEntity.class)
public abstract class BellBlockEntityMixin extends BlockEntity {

    public BellBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Injected at RETURN, so vanilla onHit has finished before the ring is propagated.
     */
    @Inject(method = "onHit", at = @At("RETURN"))
    private void welrinia$onHit(Direction direction, CallbackInfo ci) {
        // Guard level FIRST — before any cast or object creation
        Level level = this.getLevel();
        if (level == null || level.isClientSide()) return;

        // The cast relies on the check above: a level that is not client-side is treated as a
        // ServerLevel.
        ServerLevel serverLevel = (ServerLevel) level;
        // Pairing the dimension key with the block position keeps bells at equal coordinates in
        // different dimensions apart.
        GlobalPos pos = GlobalPos.of(serverLevel.dimension(), this.getBlockPos());
        WelriNiaSavedData data = WelriNiaSavedData.get(serverLevel.getServer());
        data.propagateRing(pos, direction, serverLevel.getServer());
    }
}
