// Stand-in for Fabric Loader: the mod entrypoint type.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer { void onInitialize(); }
