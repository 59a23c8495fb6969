// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() { return defaultState; }

    /** The block entity that a placed block of this kind gets; a plain block has none. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
}
