// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class BellBlockEntity extends BlockEntity {
    /** Set when the bell is rung; the example and tests read and reset it. */
    public boolean shaking;
    public Direction clickDirection;

    public BellBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BELL, pos, state); }

    public void onHit(Direction direction) {
        clickDirection = direction;
        shaking = true;
    }
}
