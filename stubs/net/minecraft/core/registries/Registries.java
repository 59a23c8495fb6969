// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registries {
    public static final ResourceKey<Object> DIMENSION =
            new ResourceKey<>(Identifier.parse("root"), Identifier.parse("dimension"));
}
