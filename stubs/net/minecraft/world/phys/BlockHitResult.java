// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockHitResult(Direction direction, BlockPos pos) {
    public Direction getDirection() { return direction; }
}
