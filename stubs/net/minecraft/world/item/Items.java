// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.world.item;

public class Items {
    public static final Item STRING = new Item(), SHEARS = new Item(), STICK = new Item();
}
