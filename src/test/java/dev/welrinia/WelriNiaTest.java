/*
 * Drives the WelriNia bell-linking mod through the game's own calls on a fresh server for each
 * test, then checks the results. The calls are right-clicks on bells holding string, shears or
 * other items, server ticks, block breaks and chunk unloads. The checks cover the overlay message,
 * which bells rang, the particles sent and the saved JSON. The helpers hold an item, click a bell,
 * and read-and-reset each bell's shaking flag, so a later check sees only rings since the last
 * one. WelriNiaSavedData keeps pending links and selections in static maps that outlive a server,
 * so each test clears them before building its own. Saved links carry over only when a test builds
 * a second server on the same world folder.
 */
package dev.welrinia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs with the stand-in loader's agent, so the mixins are woven and the mod's handlers registered. */
class WelriNiaTest {
    /** Bells in four different chunks. */
    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(20, 64, 0), C = new BlockPos(0, 64, 20),
            FAR = new BlockPos(100, 64, 100);
    static final String SELECTED = "Bell selected \u2014 ";

    @TempDir Path world;
    MinecraftServer server;
    ServerLevel level, nether;
    /**
     * JUnit makes a new test instance per method, so this player starts empty each time; within a
     * test its hands keep whatever the last helper left.
     */
    Player player = new Player();

    @BeforeEach
    void start() {
        // Without clearing, a selection left by the previous test would turn this test's first
        // string click into a link.
        WelriNiaSavedData.pendingLinks.clear();
        WelriNiaSavedData.activeSelections.clear();
        server = new MinecraftServer(world);
        level = server.getLevel(Level.OVERWORLD);
        nether = server.getLevel(Level.NETHER);
        for (BlockPos pos : List.of(A, B, C, FAR)) level.setBlock(pos, Blocks.BELL.defaultBlockState());
        nether.setBlock(A, Blocks.BELL.defaultBlockState());
    }

    void hold(Item item, int count) { player.mainHand = new ItemStack(item, count); }

    /** A right-click on the bell; returns the overlay message it gave, if any. */
    String click(ServerLevel in, BlockPos pos) {
        // Cleared first so the returned message comes from this click alone; null means the mod
        // showed nothing, as when the click goes on to the game.
        player.overlayMessages.clear();
        Blocks.BELL.useWithoutItem(in.getBlockState(pos), in, pos, player, new BlockHitResult(Direction.NORTH, pos));
        return player.overlayMessages.isEmpty() ? null : player.overlayMessages.get(0).getString();
    }

    void link(BlockPos from, BlockPos to) {
        hold(Items.STRING, 64);
        click(level, from);
        // The first click selects and the second links; because hold refills the main hand with 64
        // string, the hand afterwards holds 63 (or 64 in creative).
        assertEquals("Link created", click(level, to));
    }

    /** Whether the bell rang since it was last asked. */
    boolean rang(ServerLevel in, BlockPos pos) {
        BellBlockEntity bell = (BellBlockEntity) in.getBlockEntity(pos);
        // Resetting the flag makes each call report only rings since the previous call for that
        // bell.
        boolean shaking = bell.shaking;
        bell.shaking = false;
        return shaking;
    }

    /** Rings the bell by hand; answers which of A, B and C rang. */
    List<Boolean> ring(BlockPos pos) {
        // An empty main hand makes the click a plain ring rather than a selection or a cut.
        player.mainHand = ItemStack.EMPTY;
        click(level, pos);
        // Only A, B and C are read and reset here; FAR and the nether bell must be read with rang
        // directly.
        return List.of(rang(level, A), rang(level, B), rang(level, C));
    }

    String saved() throws Exception { return Files.readString(world.resolve("data/welrinia.json")); }

    /**
     * Builds one position object in the layout the save file uses, for tests that write the file
     * by hand.
     */
    static String pos(String dim, BlockPos p) {
        return "{\"dim\":\"" + dim + "\",\"x\":" + p.getX() + ",\"y\":" + p.getY() + ",\"z\":" + p.getZ() + "}";
    }

    @Test
    void startWeavesEveryMixin() {
        // Each of the three classes must carry at least one declared method whose name holds the
        // mod's mixin prefix.
        for (Class<?> target : List.of(BellBlock.class, BellBlockEntity.class, BlockEntity.class))
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("welrinia$")),
                    target + " has no hook");
    }

    @Test
    void selectMarksTheBellWithoutRinging() {
        hold(Items.STRING, 1);
        assertEquals(SELECTED + "right-click another to link", click(level, A));
        assertFalse(rang(level, A));
        // With no links, only the 4-particle column is drawn, all at A's x plus 0.5.
        assertEquals(4, level.sentParticles.size());
        assertTrue(level.sentParticles.stream().allMatch(p -> p.type() == ParticleTypes.END_ROD && p.x() == 0.5));
    }

    @Test
    void selectionMessageFollowsTheCounts() {
        // A rings B and C rings A, so B has one incoming link, C one outgoing link and A one of
        // each.
        link(A, B);
        link(C, A);
        assertEquals(SELECTED + "ringed by 1 bell(s)", click(level, B));
        // The string click on B left B pending; clearing it makes the next click select C rather
        // than link B to C.
        WelriNiaSavedData.pendingLinks.clear();
        assertEquals(SELECTED + "rings 1 bell(s)", click(level, C));
        WelriNiaSavedData.pendingLinks.clear();
        assertEquals(SELECTED + "rings 1, ringed by 1", click(level, A));
    }

    @Test
    void selectionDrawsRodsOutAndPurpleDustInWithinItsDimension() {
        link(A, B);
        link(C, A);
        // Selecting A then clicking the nether bell links A to it, and the next two clicks link it
        // back, so A gains one outgoing and one incoming cross-dimension link.
        click(level, A);
        assertEquals("Link created", click(nether, A));
        click(nether, A);
        assertEquals("Link created", click(level, A));
        level.sentParticles.clear();
        click(level, A);
        // The column, then 41 points for each 20-block line; none to or from the nether bell.
        assertEquals(4 + 41 + 41, level.sentParticles.size());
        // Dust of this colour marks incoming lines, so the 41 dust points are the C-to-A line and
        // the rest are rods.
        var dust = level.sentParticles.stream().filter(p -> p.type() instanceof DustParticleOptions d
                && d.color() == 0xFF9900FF).toList();
        assertEquals(41, dust.size());
        // The first dust point sits at C's centre (z 20 plus 0.5), so incoming lines are drawn
        // from the source bell.
        assertEquals(20.5, dust.get(0).z());
    }

    @Test
    void linkIsOneWaySavedAndUsesOneString() throws Exception {
        hold(Items.STRING, 2);
        click(level, A);
        assertEquals("Link created", click(level, B));
        // One of the two strings is spent on the link.
        assertEquals(1, player.mainHand.getCount());
        // The saved JSON holds B's x of 20, written with a space after the colon.
        assertTrue(saved().contains("\"x\": 20"));
        assertEquals(List.of(true, true, false), ring(A));
        // Ringing B does not ring A, so the link runs only from A to B.
        assertEquals(List.of(false, true, false), ring(B));
    }

    @Test
    void linkRules() {
        hold(Items.STRING, 5);
        click(level, A);
        // The same-bell refusal keeps A selected, which is why the next click on B still links.
        assertEquals("Same bell \u2014 right-click a different one", click(level, A));
        assertEquals("Link created", click(level, B));
        click(level, A);
        // The refused duplicate spends no string (still 4 of 5), and it ends the selection, so the
        // next click on B selects B.
        assertEquals("Already linked in that direction", click(level, B));
        assertEquals(4, player.mainHand.getCount());
        assertEquals(SELECTED + "ringed by 1 bell(s)", click(level, B));
        // The reverse direction counts as a new link and spends one more string, leaving 3.
        assertEquals("Link created", click(level, A));
        assertEquals(3, player.mainHand.getCount());
        // In creative mode a link is made without spending string, so the count stays at 3.
        player.creative = true;
        click(level, A);
        assertEquals("Link created", click(level, C));
        assertEquals(3, player.mainHand.getCount());
    }

    @Test
    void ringFollowsChainsIntoOtherDimensions() {
        link(A, B);
        link(B, C);
        // C is selected and then linked to the nether bell, so ringing A runs A to B to C and on
        // into the nether.
        click(level, C);
        assertEquals("Link created", click(nether, A));
        assertEquals(List.of(true, true, true), ring(A));
        assertTrue(rang(nether, A));
    }

    @Test
    void ringEndsCyclesAndSkipsUnloadedOrRemovedTargets() {
        link(A, B);
        link(B, A);
        // With A and B ringing each other, one ring of A ends after both have rung once.
        assertEquals(List.of(true, true, false), ring(A));
        link(A, C);
        link(A, FAR);
        // C is turned to air and FAR's chunk is unloaded; ringing A must still reach B past both
        // targets.
        level.setBlock(C, Blocks.AIR.defaultBlockState());
        level.unloadChunk(FAR);
        player.mainHand = ItemStack.EMPTY;
        click(level, A);
        assertTrue(rang(level, B));
        assertFalse(rang(level, FAR));
    }

    @Test
    void shearsCutEveryLinkOfTheBell() throws Exception {
        link(A, B);
        link(C, A);
        hold(Items.SHEARS, 1);
        // Shears cut A's outgoing and incoming links in one click, do not ring the bell and are
        // not used up.
        assertEquals("Bell unlinked", click(level, A));
        assertFalse(rang(level, A));
        assertEquals(1, player.mainHand.getCount());
        assertEquals("[]", saved());
        // With C's link to A cut, ringing C rings only C.
        assertEquals(List.of(false, false, true), ring(C));
    }

    @Test
    void shearsOnAnUnlinkedBellAndOnAPendingLink() {
        hold(Items.SHEARS, 1);
        // Shears on a bell with no links give this message and still do not ring it.
        assertEquals("Bell has no connections", click(level, B));
        assertFalse(rang(level, B));
        link(A, B);
        // C is left pending; the shears click on B must also end that pending selection, so the
        // later string click on A selects A instead of linking C to it.
        click(level, C);
        hold(Items.SHEARS, 1);
        assertEquals("Bell unlinked", click(level, B));
        hold(Items.STRING, 1);
        assertEquals(SELECTED + "right-click another to link", click(level, A));
    }

    @Test
    void otherClicksGoOnToTheGameAndRing() {
        link(A, B);
        // Sneaking with string in hand shows no message and lets the game ring A, and that ring
        // still runs along A's link to B.
        player.shiftKeyDown = true;
        assertNull(click(level, A));
        assertEquals(List.of(true, true, false), List.of(rang(level, A), rang(level, B), rang(level, C)));
        hold(Items.STICK, 1);
        // An item the mod does not use, here a stick, also lets the click ring.
        assertEquals(List.of(true, true, false), ring(A));
    }

    @Test
    void offhandCountsOnlyWhenTheMainHandIsEmpty() {
        player.offhand = new ItemStack(Items.STRING, 1);
        hold(Items.STICK, 1);
        // The string in the offhand is ignored while the main hand holds a stick, so the bell
        // rings.
        assertNull(click(level, A));
        assertTrue(rang(level, A));
        player.mainHand = ItemStack.EMPTY;
        assertEquals(SELECTED + "right-click another to link", click(level, A));
        assertFalse(rang(level, A));
    }

    @Test
    void highlightRedrawsEveryTenTicks() {
        link(A, B);
        click(level, A);
        level.sentParticles.clear();
        // The new server's tick count reaches 10 only on the tenth call, so the first nine draw
        // nothing.
        for (int i = 0; i < 9; i++) server.tickServer();
        assertTrue(level.sentParticles.isEmpty());
        server.tickServer();
        // The redraw is the 4-particle column plus the 41-point line from A to B.
        assertEquals(4 + 41, level.sentParticles.size());
    }

    @Test
    void breakingABellRemovesItsLinksAndSelection() throws Exception {
        link(A, B);
        link(C, A);
        click(level, A);
        // Breaking A removes both links touching A from the save and clears A's selection from the
        // static maps.
        player.destroyBlock(level, A);
        assertEquals("[]", saved());
        assertTrue(WelriNiaSavedData.pendingLinks.isEmpty());
        assertTrue(WelriNiaSavedData.activeSelections.isEmpty());
    }

    @Test
    void unloadDropsThePendingLinkAndKeepsLinks() {
        link(A, B);
        click(level, C);
        // Unloading C's chunk drops C's pending selection, so the next string click on B selects
        // B, while the A-to-B link survives.
        level.unloadChunk(C);
        assertEquals(SELECTED + "ringed by 1 bell(s)", click(level, B));
        player.mainHand = ItemStack.EMPTY;
        click(level, A);
        assertTrue(rang(level, B));
    }

    @Test
    void aNewServerLoadsTheSavedLinks() {
        link(A, B);
        // The second server on the same folder reads the saved links; its levels start without
        // blocks, so the bells are placed again.
        MinecraftServer again = new MinecraftServer(world);
        ServerLevel overworld = again.getLevel(Level.OVERWORLD);
        overworld.setBlock(A, Blocks.BELL.defaultBlockState());
        overworld.setBlock(B, Blocks.BELL.defaultBlockState());
        player.mainHand = ItemStack.EMPTY;
        click(overworld, A);
        assertTrue(rang(overworld, B));
    }

    @Test
    void loadingSkipsIncompleteEntriesStopsAtABadDimensionAndTakesAnEmptyFile() throws Exception {
        String dim = "minecraft:overworld";
        Files.createDirectories(world.resolve("data"));
        // Entries in order: one without a target, A to B, A to an end bell, a source whose
        // dimension name has characters an identifier does not allow, and C to A.
        Files.writeString(world.resolve("data/welrinia.json"), "[{\"from\":" + pos(dim, A) + "},"
                + "{\"from\":" + pos(dim, A) + ",\"to\":" + pos(dim, B) + "},"
                + "{\"from\":" + pos(dim, A) + ",\"to\":" + pos("minecraft:the_end", B) + "},"
                + "{\"from\":" + pos("Bad Dim", C) + ",\"to\":" + pos(dim, A) + "},"
                + "{\"from\":" + pos(dim, C) + ",\"to\":" + pos(dim, A) + "}]");
        // The file is written after start built the server, yet A's link to B is found, so the
        // links are read when first needed rather than when the server is built.
        assertEquals(List.of(true, true, false), ring(A));
        // C's link to A follows the bad dimension entry and is not loaded, so ringing C rings only
        // C.
        assertEquals(List.of(false, false, true), ring(C));
        Files.writeString(world.resolve("data/welrinia.json"), "");
        server = new MinecraftServer(world);
        // An empty save file loads as no links instead of failing.
        assertFalse(WelriNiaSavedData.get(server).hasAnyConnections(GlobalPos.of(Level.OVERWORLD, A)));
    }
}
