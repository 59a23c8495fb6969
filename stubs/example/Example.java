// Example on the stand-in host: plays the game's part (a server, bells, a player) while the mod,
// started by the stand-in loader, links, rings, cuts and saves. Argument: the world folder.
package example;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Runs a fixed script on one world folder: it deletes data/welrinia.json before the first server
 * is built, clicks bells with the shared PLAYER holding string, nothing or shears, ticks ten
 * times, breaks B, prints that file, then clicks A on a second server over the same folder. Each
 * click clears the shaking flags it reports.
 */
public class Example {
    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(4, 64, 0), C = new BlockPos(0, 64, 4);
    static final Player PLAYER = new Player();

    public static void main(String[] args) throws Exception {
        Path world = Path.of(args[0]);
        Files.deleteIfExists(world.resolve("data/welrinia.json"));
        MinecraftServer server = new MinecraftServer(world);
        ServerLevel overworld = server.getLevel(Level.OVERWORLD), nether = server.getLevel(Level.NETHER);
        for (BlockPos pos : new BlockPos[] {A, B, C}) overworld.setBlock(pos, Blocks.BELL.defaultBlockState());
        nether.setBlock(A, Blocks.BELL.defaultBlockState());

        PLAYER.mainHand = new ItemStack(Items.STRING, 3);
        click("string on A", overworld, A);
        click("string on B", overworld, B);
        click("string on A", overworld, A);
        click("string on C", overworld, C);
        click("string on A", overworld, A);
        click("string on the nether bell", nether, A);
        PLAYER.mainHand = ItemStack.EMPTY;
        click("empty hand on A", overworld, A);

        PLAYER.mainHand = new ItemStack(Items.STRING, 1);
        click("string on B", overworld, B);
        for (int i = 0; i < 10; i++) server.tickServer();
        System.out.println("after 10 ticks: " + overworld.sentParticles.size() + " particles sent");

        PLAYER.mainHand = new ItemStack(Items.SHEARS, 1);
        click("shears on C", overworld, C);
        PLAYER.destroyBlock(overworld, B);
        System.out.println("B broken; welrinia.json:\n" + Files.readString(world.resolve("data/welrinia.json")));

        MinecraftServer restarted = new MinecraftServer(world);
        ServerLevel overworld2 = restarted.getLevel(Level.OVERWORLD), nether2 = restarted.getLevel(Level.NETHER);
        overworld2.setBlock(A, Blocks.BELL.defaultBlockState());
        nether2.setBlock(A, Blocks.BELL.defaultBlockState());
        PLAYER.mainHand = ItemStack.EMPTY;
        click("new server, empty hand on A", overworld2, A);
    }

    /** A right-click on a bell; prints what the player was shown and which bells rang. */
    static void click(String what, ServerLevel level, BlockPos pos) {
        PLAYER.overlayMessages.clear();
        Blocks.BELL.useWithoutItem(level.getBlockState(pos), level, pos, PLAYER, new BlockHitResult(Direction.NORTH, pos));
        System.out.println(what + ":");
        PLAYER.overlayMessages.forEach(m -> System.out.println("  shown: " + m.getString()));
        for (ServerLevel each : new ServerLevel[] {level.getServer().getLevel(Level.OVERWORLD), level.getServer().getLevel(Level.NETHER)}) {
            for (BlockPos bell : new BlockPos[] {A, B, C}) {
                if (each.getBlockEntity(bell) instanceof BellBlockEntity entity && entity.shaking) {
                    System.out.println("  rang: " + each.dimension().identifier() + " " + bell);
                    entity.shaking = false;
                }
            }
        }
    }
}
