package dev.welrinia;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BellBlock;

public class WelriNiaMod implements ModInitializer {
	public static final String MOD_ID = "welrinia";

	@Override
	public void onInitialize() {

		// ── Selection highlight ticker ────────────────────────────────────────
		// Every 10 ticks mark each selected bell and show its outgoing
		// (END_ROD) and incoming (purple dust) lines.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			if (server.getTickCount() % 10 != 0) return;
			for (WelriNiaSavedData.PlayerSelection sel :
					WelriNiaSavedData.activeSelections.values()) {
				WelriNiaSavedData.markSelected(sel.level(), sel.pos());
				WelriNiaSavedData.showConnections(sel.level(), sel.pos(), sel.outConn());
				WelriNiaSavedData.showIncomingConnections(sel.level(), sel.pos(), sel.inConn());
			}
		});

		// ── Auto-unlink on bell break ─────────────────────────────────────────
		PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
			if (!(state.getBlock() instanceof BellBlock)) return;
			// Must run before the ServerLevel cast below.
			if (level.isClientSide()) return;
			ServerLevel serverLevel = (ServerLevel) level;
			GlobalPos gPos = GlobalPos.of(serverLevel.dimension(), pos);
			WelriNiaSavedData data = WelriNiaSavedData.get(serverLevel.getServer());
			data.unlinkBell(gPos);
			// Removing through the values view deletes the owning map entries, so every player
			// pending on this bell loses that link.
			WelriNiaSavedData.pendingLinks.values().removeIf(gPos::equals);
			// Selections keep a level and a BlockPos rather than a GlobalPos, so both position and
			// dimension have to match.
			WelriNiaSavedData.activeSelections.values().removeIf(sel ->
					sel.pos().equals(pos) && sel.level().dimension().equals(serverLevel.dimension()));
		});
	}
}
