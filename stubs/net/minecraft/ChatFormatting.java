// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft;

public enum ChatFormatting { GREEN, RED }
