/*
 * Intercepts bare-hand use of a bell on the server to manage links between bells with string and
 * shears. A first string click records the bell as the player's pending link in the static
 * pendingLinks map, stores a PlayerSelection holding the bell's outgoing and incoming connections,
 * and shows them. A second string click on another bell clears that pending state and asks the
 * saved data to link the two. Shears cut all of the bell's links. Whenever one of these actions is
 * handled, the vanilla result is replaced with SUCCESS.
 */
package dev.welrinia.mixin;

import dev.welrinia.WelriNiaSavedData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BellBlock.class)
public class BellBlockMixin {
    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
    private void welrinia$onUse(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        if (level.isClientSide()) return;

        // The offhand is read only when the main hand is empty, so dirt in the main hand with
        // string in the offhand falls through to vanilla.
        ItemStack held = player.getMainHandItem();
        // If main hand is empty, fall back to the offhand item
        if (held.isEmpty()) held = player.getOffhandItem();

        // Any other item returns without setting a result, so vanilla use proceeds unchanged.
        if (held.getItem() != Items.STRING && held.getItem() != Items.SHEARS) return;

        ServerLevel serverLevel = (ServerLevel) level;
        GlobalPos gPos = GlobalPos.of(serverLevel.dimension(), pos);
        UUID playerId = player.getUUID();
        WelriNiaSavedData data = WelriNiaSavedData.get(serverLevel.getServer());

        if (held.getItem() == Items.STRING) {
            // Shift+string: pass through to vanilla behavior
            if (player.isShiftKeyDown()) return;

            // pendingLinks is static and keyed by player UUID, so one map serves all levels; the
            // stored GlobalPos carries its dimension, so a bell in another dimension counts as a
            // different bell and reaches the link branch.
            GlobalPos pending = WelriNiaSavedData.pendingLinks.get(playerId);
            if (pending == null) {
                WelriNiaSavedData.pendingLinks.put(playerId, gPos);
                Set<GlobalPos> conn = data.getConnections(gPos);
                Set<GlobalPos> incoming = data.getIncomingConnections(gPos);
                // The selection keeps the connection sets as they were read at this click,
                // together with the level and position.
                WelriNiaSavedData.activeSelections.put(playerId,
                    new WelriNiaSavedData.PlayerSelection(serverLevel, pos, conn, incoming));
                WelriNiaSavedData.markSelected(serverLevel, pos);
                WelriNiaSavedData.showConnections(serverLevel, pos, conn);
                WelriNiaSavedData.showIncomingConnections(serverLevel, pos, incoming);
                String info;
                // The message is chosen by which sets are empty; for example, 2 outgoing and 0
                // incoming yields rings 2 bell(s).
                if (conn.isEmpty() && incoming.isEmpty()) info = "Bell selected \u2014 right-click another to link";
                else if (conn.isEmpty()) info = "Bell selected \u2014 ringed by " + incoming.size() + " bell(s)";
                else if (incoming.isEmpty()) info = "Bell selected \u2014 rings " + conn.size() + " bell(s)";
                else info = "Bell selected \u2014 rings " + conn.size() + ", ringed by " + incoming.size();
                player.sendOverlayMessage(Component.literal(info).withStyle(ChatFormatting.GREEN));
            } else if (pending.equals(gPos)) {
                player.sendOverlayMessage(Component.literal("Same bell \u2014 right-click a different one").withStyle(ChatFormatting.RED));
            } else {
                // Pending state is cleared before the link check, so an already-linked pair also
                // ends the selection and the next click starts over.
                WelriNiaSavedData.pendingLinks.remove(playerId);
                WelriNiaSavedData.activeSelections.remove(playerId);
                // The arguments go pending bell first, then this bell, the same order passed to
                // linkBells below.
                if (data.isLinked(pending, gPos)) {
                    player.sendOverlayMessage(Component.literal("Already linked in that direction").withStyle(ChatFormatting.RED));
                } else {
                    data.linkBells(pending, gPos, true);
                    // Outside creative mode, one string is used per new link; a refused link uses
                    // none.
                    if (!player.isCreative()) held.shrink(1);
                    player.sendOverlayMessage(Component.literal("Link created").withStyle(ChatFormatting.GREEN));
                }
            }
        } else {
            // Shears: cut all connections
            if (!data.hasAnyConnections(gPos)) {
                player.sendOverlayMessage(Component.literal("Bell has no connections").withStyle(ChatFormatting.RED));
            } else {
                // After the links are cut, this player's own pending selection is dropped too,
                // wherever it points; if the bell had no links, the selection is kept.
                data.unlinkBell(gPos);
                WelriNiaSavedData.pendingLinks.remove(playerId);
                WelriNiaSavedData.activeSelections.remove(playerId);
                player.sendOverlayMessage(Component.literal("Bell unlinked").withStyle(ChatFormatting.RED));
            }
        }
        // Setting a return value on this cancellable HEAD injection skips vanilla useWithoutItem,
        // so a handled string or shears click does not ring the bell.
        cir.setReturnValue(InteractionResult.SUCCESS);
    }
}
