// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Player {
    private final UUID uuid = UUID.randomUUID();
    public ItemStack mainHand = ItemStack.EMPTY, offhand = ItemStack.EMPTY;
    public boolean shiftKeyDown, creative;
    /** What the player was shown, kept so the example and tests can read it. */
    public final List<Component> overlayMessages = new ArrayList<>();

    public UUID getUUID() { return uuid; }
    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offhand; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean isCreative() { return creative; }
    public void sendOverlayMessage(Component message) { overlayMessages.add(message); }

    /** The game's part of this player breaking a block: it is removed, then Fabric API's AFTER event fires. */
    public void destroyBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity entity = level.getBlockEntity(pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, this, pos, state, entity);
    }
}
