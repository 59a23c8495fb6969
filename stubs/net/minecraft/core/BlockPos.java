// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}
