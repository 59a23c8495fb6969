// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
