// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block();
    public static final BellBlock BELL = new BellBlock();
}
