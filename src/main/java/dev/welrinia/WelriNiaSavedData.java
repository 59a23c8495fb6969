/*
 * Keeps a directed graph of bell-to-bell links in memory, persists it as a JSON list of edges,
 * rings linked bells when a source bell rings, and draws particle lines for players' selections. A
 * single cached instance comes from get, which loads the file for the given server; linkBells and
 * unlinkBell then change the adjacency map and rewrite the whole file through the server
 * remembered by get, so get must run first. The static maps pendingLinks and activeSelections hold
 * per-player state shared with the mod initializer's tick and block-break handlers.
 */
package dev.welrinia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores directed bell connections as flat GlobalPos edge pairs in a JSON file
 * (welrinia.json) inside the world's data folder.
 */
public class WelriNiaSavedData {

    private static final Logger LOGGER = LoggerFactory.getLogger("WelriNia");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the List<EdgeEntry> element type, which a plain List.class would lose,
     * so Gson builds EdgeEntry objects on load.
     */
    private static final Type EDGE_LIST_TYPE = new TypeToken<List<EdgeEntry>>() {}.getType();

    // ── Pending link (player selecting first bell) ────────────────────────────
    public static final Map<UUID, GlobalPos> pendingLinks = new ConcurrentHashMap<>();

    // ── Active selections per player (for particle highlights) ────────────────
    /** outConn = bells this one sends to; inConn = bells that send to this one */
    public record PlayerSelection(ServerLevel level, BlockPos pos, Set<GlobalPos> outConn, Set<GlobalPos> inConn) {}
    /**
     * Concurrent map keyed by player UUID; the server tick handler reads its values every 10 ticks
     * to redraw highlights, and the block-break handler removes selections on a broken bell.
     */
    public static final Map<UUID, PlayerSelection> activeSelections = new ConcurrentHashMap<>();

    // ── Graph traversal guard ────────────────────────────────────────────────
    public static final ThreadLocal<Set<GlobalPos>> ringing =
            ThreadLocal.withInitial(HashSet::new);

    // ── State ─────────────────────────────────────────────────────────────────
    private static MinecraftServer boundServer = null;
    private static WelriNiaSavedData INSTANCE = null;

    public static WelriNiaSavedData get(MinecraftServer server) {
        // A different server object (for example another world opened in the same process)
        // discards the cached graph and reloads from that server's file.
        if (INSTANCE == null || boundServer != server) {
            boundServer = server;
            INSTANCE = loadFromDisk(server);
        }
        return INSTANCE;
    }

    // ── In-memory directed adjacency map ──────────────────────────────────────
    private final Map<GlobalPos, Set<GlobalPos>> outgoing = new HashMap<>();

    // ── Serialization ─────────────────────────────────────────────────────────

    private static class PosEntry {
        /**
         * The dimension is kept as its identifier text so the JSON stays readable and can be
         * parsed back in toGlobalPos.
         */
        public String dim; public int x, y, z;
    }

    private static class EdgeEntry {
        public PosEntry from;
        public PosEntry to;
    }

    private static PosEntry toPosEntry(GlobalPos gp) {
        PosEntry e = new PosEntry();
        // The same PosEntry object for the source is reused by every edge leaving it in
        // saveToDisk; Gson writes it out again for each edge.
        e.dim = gp.dimension().identifier().toString();
        e.x = gp.pos().getX(); e.y = gp.pos().getY(); e.z = gp.pos().getZ();
        return e;
    }

    private static GlobalPos toGlobalPos(PosEntry e) {
        ResourceKey<Level> dim = ResourceKey.create(
                Registries.DIMENSION, Identifier.parse(e.dim));
        return GlobalPos.of(dim, new BlockPos(e.x, e.y, e.z));
    }

    private static Path dataFile(MinecraftServer server) {
        try {
            // First choice is the world's data folder; each failure falls back to the server
            // directory, then to the working directory.
            Path p = server.getWorldPath(LevelResource.DATA).resolve("welrinia.json");
            LOGGER.info("[WelriNia] Data file path: {}", p.toAbsolutePath());
            return p;
        } catch (Exception e) {
            LOGGER.warn("[WelriNia] getWorldPath failed ({}), using server dir", e.getMessage());
            try {
                return server.getServerDirectory().resolve("welrinia.json");
            } catch (Exception e2) {
                LOGGER.warn("[WelriNia] getServerDirectory failed ({}), using cwd", e2.getMessage());
                return Path.of("welrinia.json").toAbsolutePath();
            }
        }
    }

    private static WelriNiaSavedData loadFromDisk(MinecraftServer server) {
        WelriNiaSavedData data = new WelriNiaSavedData();
        Path file = dataFile(server);
        LOGGER.info("[WelriNia] Loading from {}", file.toAbsolutePath());
        // A missing file is a normal first run and yields an empty graph rather than an error.
        if (!Files.exists(file)) {
            LOGGER.info("[WelriNia] No save file — starting fresh.");
            return data;
        }
        try {
            String json = Files.readString(file);
            List<EdgeEntry> edges = GSON.fromJson(json, EDGE_LIST_TYPE);
            // Gson returns null for an empty or whitespace-only file, treated the same as no
            // edges.
            if (edges == null) return data;
            int count = 0;
            for (EdgeEntry edge : edges) {
                // Entries missing an endpoint or dimension are skipped one by one; the rest still
                // load.
                if (edge == null || edge.from == null || edge.to == null
                        || edge.from.dim == null || edge.to.dim == null) continue;
                GlobalPos from = toGlobalPos(edge.from);
                GlobalPos to   = toGlobalPos(edge.to);
                // Duplicate edges in the file collapse into the HashSet, yet count still includes
                // each of them.
                data.outgoing.computeIfAbsent(from, k -> new HashSet<>()).add(to);
                count++;
            }
            LOGGER.info("[WelriNia] Loaded {} directed edge(s).", count);
        } catch (Exception e) {
            // On an exception the partly filled graph is still returned, holding every edge read
            // before the failure.
            LOGGER.error("[WelriNia] Load failed.", e);
        }
        return data;
    }

    private void saveToDisk(MinecraftServer server) {
        List<EdgeEntry> edges = new ArrayList<>();
        // Flattens the adjacency map into one entry per from→to pair; a bell with targets {B, C}
        // yields two entries.
        for (Map.Entry<GlobalPos, Set<GlobalPos>> entry : outgoing.entrySet()) {
            PosEntry from = toPosEntry(entry.getKey());
            for (GlobalPos target : entry.getValue()) {
                EdgeEntry edge = new EdgeEntry();
                edge.from = from;
                edge.to   = toPosEntry(target);
                edges.add(edge);
            }
        }
        Path file = dataFile(server);
        try {
            Path parent = file.getParent();
            if (parent != null) Files.createDirectories(parent);
            // Each save rewrites the whole file; errors are logged and not rethrown, so the
            // in-memory link still stands after a failed write.
            Files.writeString(file, GSON.toJson(edges));
            LOGGER.info("[WelriNia] Saved {} edge(s) to {}", edges.size(), file.toAbsolutePath());
        } catch (Exception e) {
            LOGGER.error("[WelriNia] Save failed to {}: {}", file.toAbsolutePath(), e.toString());
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Returns true if there is a directed from→to connection. */
    public boolean isLinked(GlobalPos from, GlobalPos to) {
        Set<GlobalPos> targets = outgoing.get(from);
        return targets != null && targets.contains(to);
    }

    /** Returns all bells that `pos` sends to (outgoing connections). */
    public Set<GlobalPos> getConnections(GlobalPos pos) {
        // A copy is returned, so callers such as a stored PlayerSelection keep a snapshot that
        // later link changes do not alter.
        return new HashSet<>(outgoing.getOrDefault(pos, Set.of()));
    }

    /** Returns all bells that send to `pos` (incoming connections). */
    public Set<GlobalPos> getIncomingConnections(GlobalPos pos) {
        Set<GlobalPos> incoming = new HashSet<>();
        // No reverse index is kept, so this scans every source's target set.
        for (Map.Entry<GlobalPos, Set<GlobalPos>> e : outgoing.entrySet())
            if (e.getValue().contains(pos)) incoming.add(e.getKey());
        return incoming;
    }

    public int getOutgoingCount(GlobalPos pos) {
        return outgoing.getOrDefault(pos, Set.of()).size();
    }

    public boolean hasAnyConnections(GlobalPos pos) {
        // The cheap outgoing lookup runs first; only when it is empty are all target sets scanned
        // for incoming links.
        if (!outgoing.getOrDefault(pos, Set.of()).isEmpty()) return true;
        return outgoing.values().stream().anyMatch(s -> s.contains(pos));
    }

    /**
     * Create a directed link a→b.
     * If !oneWay also creates b→a (bidirectional).
     * Uses boundServer for disk save — callers don't need to pass the server.
     */
    public void linkBells(GlobalPos a, GlobalPos b, boolean oneWay) {
        outgoing.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        // With oneWay false, linking A and B stores both A→B and B→A as separate edges.
        if (!oneWay) outgoing.computeIfAbsent(b, k -> new HashSet<>()).add(a);
        saveToDisk(boundServer);
    }

    /** Remove ALL directed connections to/from a bell (called on block break). */
    public void unlinkBell(GlobalPos removed) {
        // Drops the bell's own outgoing set, then removes it from every other set, then prunes
        // sources whose only target was this bell.
        outgoing.remove(removed);
        outgoing.values().forEach(s -> s.remove(removed));
        outgoing.entrySet().removeIf(e -> e.getValue().isEmpty());
        saveToDisk(boundServer);
    }

    /**
     * Follow outgoing edges from `source` and ring each target bell.
     */
    public void propagateRing(GlobalPos source, Direction direction, MinecraftServer server) {
        // The thread-local set holds the sources on the current ringing chain; if ringing a target
        // re-enters propagateRing on this thread, a source already on the chain is skipped, so a
        // cycle such as A→B→A stops.
        Set<GlobalPos> visited = ringing.get();
        if (visited.contains(source)) return;
        Set<GlobalPos> targets = outgoing.get(source);
        // Returning before adding the source means bells with no targets never touch the guard
        // set.
        if (targets == null || targets.isEmpty()) return;
        // The outermost call sees an empty set and clears it afterwards; nested calls only remove
        // their own source, so with A→B, A→C, B→D and C→D, D is rung once through B and once
        // through C.
        boolean topLevel = visited.isEmpty();
        visited.add(source);
        try {
            // Iterating a copy lets the graph change during ringing without breaking the loop.
            for (GlobalPos target : new HashSet<>(targets)) {
                ringRemoteBell(target, direction, server);
            }
        } finally {
            if (topLevel) visited.clear();
            else visited.remove(source);
        }
    }

    private void ringRemoteBell(GlobalPos gp, Direction direction, MinecraftServer server) {
        ServerLevel level = server.getLevel(gp.dimension());
        // Returns if the server has no level for the stored dimension.
        if (level == null) return;
        BlockPos pos = gp.pos();
        // Bells in unloaded chunks are skipped instead of being loaded.
        if (!level.isLoaded(pos)) return;
        if (level.getBlockState(pos).getBlock() instanceof BellBlock bell) {
            // Only rings if the block there is still a bell; any other block is ignored.
            bell.attemptToRing(level, pos, direction);
        }
    }

    // ── Particle helpers ──────────────────────────────────────────────────────

    /**
     * Show outgoing connections: bell sends TO these targets.
     * Uses END_ROD (cyan/white rod particle).
     */
    public static void showConnections(ServerLevel level, BlockPos from, Set<GlobalPos> connections) {
        for (GlobalPos target : connections) {
            // Lines are only drawn inside the viewer's dimension; targets elsewhere are skipped.
            if (!target.dimension().equals(level.dimension())) continue;
            drawLine(level, from, target.pos(), ParticleTypes.END_ROD);
        }
    }

    /** Purple sparkle dust — used for incoming-connection lines. */
    private static final DustParticleOptions PURPLE_DUST =
            new DustParticleOptions(0xFF9900FF, 1.0f);

    /**
     * Show incoming connections: these source bells send TO this bell.
     * Each line runs from the SOURCE bell to the TARGET bell (purple sparkles).
     */
    public static void showIncomingConnections(ServerLevel level, BlockPos to, Set<GlobalPos> sources) {
        for (GlobalPos source : sources) {
            // A source bell in another dimension draws nothing.
            if (!source.dimension().equals(level.dimension())) continue;
            drawLine(level, source.pos(), to, PURPLE_DUST);
        }
    }

    /** Vertical beacon column for the selected bell. */
    public static void markSelected(ServerLevel level, BlockPos pos) {
        // Four particles at 0.3, 0.7, 1.1 and 1.5 blocks above the bell's base form the column.
        for (int i = 0; i <= 3; i++) {
            level.sendParticles(ParticleTypes.END_ROD,
                    pos.getX() + 0.5, pos.getY() + 0.3 + i * 0.4,
                    pos.getZ() + 0.5, 1, 0, 0, 0, 0);
        }
    }

    /** Draw a particle line between two block centres. */
    public static <T extends ParticleOptions> void drawLine(ServerLevel level,
            BlockPos from, BlockPos to, T particle) {
        double ox = from.getX() + 0.5, oy = from.getY() + 0.5, oz = from.getZ() + 0.5;
        double dx = to.getX() + 0.5 - ox;
        double dy = to.getY() + 0.5 - oy;
        double dz = to.getZ() + 0.5 - oz;
        double len = Math.sqrt(dx*dx + dy*dy + dz*dz);
        // Places a particle point every half block; from (0,0,0) to (3,4,0) the length is 5,
        // giving 10 steps and 11 points. The minimum of one step keeps the division by steps below
        // from dividing by zero, so a bell linked to itself gives two points at its centre.
        int steps = (int) Math.max(len / 0.5, 1);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            // Each point sends three particles with zero spread and speed, so they sit on the
            // line.
            level.sendParticles(particle, true, true,
                    ox + dx*t, oy + dy*t, oz + dz*t, 3, 0, 0, 0, 0);
        }
    }
}
