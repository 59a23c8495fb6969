// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BellBlock extends Block {
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BellBlockEntity(pos, state); }

    /** The game's part of a right-click on a bell: it rings on the face that was hit. */
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return attemptToRing(level, pos, hit.getDirection()) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    public boolean attemptToRing(Level level, BlockPos pos, Direction direction) {
        if (!(level.getBlockEntity(pos) instanceof BellBlockEntity bell)) return false;
        bell.onHit(direction);
        return true;
    }
}
