// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ServerLevel extends Level {
    /** A particle this level sent to its players, kept so the example and tests can read it. */
    public record SentParticle(ParticleOptions type, double x, double y, double z) {}

    public final List<SentParticle> sentParticles = new ArrayList<>();
    private final MinecraftServer server;
    private final Set<List<Integer>> unloadedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    private static List<Integer> chunk(BlockPos pos) { return List.of(pos.getX() >> 4, pos.getZ() >> 4); }

    public boolean isLoaded(BlockPos pos) { return !unloadedChunks.contains(chunk(pos)); }

    /**
     * Unloads the chunk holding pos: its block entities are set removed and the chunk reads as not
     * loaded. Its blocks stay readable, as the game would load the chunk again to read them.
     */
    public void unloadChunk(BlockPos pos) {
        unloadedChunks.add(chunk(pos));
        for (BlockEntity entity : blockEntities.values())
            if (chunk(entity.getBlockPos()).equals(chunk(pos))) entity.setRemoved();
    }

    public <T extends ParticleOptions> void sendParticles(T type, double x, double y, double z,
            int count, double xDist, double yDist, double zDist, double speed) {
        sendParticles(type, false, false, x, y, z, count, xDist, yDist, zDist, speed);
    }

    public <T extends ParticleOptions> void sendParticles(T type, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(new SentParticle(type, x, y, z));
    }
}
