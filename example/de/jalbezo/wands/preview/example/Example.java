/*
 * Runs the client mod through a scripted session and prints one line per step. It calls every
 * client entrypoint, then plays both game and server: it sets the level, player and aim on the
 * shared Minecraft instance, feeds encoded messages in through ClientPlayNetworking.deliver, and
 * advances time with tick. After each step it reads back what the mod produced: messages decoded
 * by sent(), vertex counts from frame(), HUD text from hud(), and toasts and sounds. Order matters
 * here. Entrypoints run before anything is read, connect comes before any deliver, and sent()
 * drains the outgoing buffer, so each printed line shows only what was sent since the previous
 * read.
 */
package de.jalbezo.wands.preview.example;

import com.google.gson.JsonParser;

import de.jalbezo.wands.preview.protocol.ByteReader;
import de.jalbezo.wands.preview.protocol.ByteWriter;
import de.jalbezo.wands.preview.protocol.Protocol;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Plays the game and a wands server around the mod, on the stand-ins of {@code stubs/}, and
 * prints one line a step with what the mod computed. Run from the root: {@code mvn -q compile exec:java}.
 */
public final class Example {
	private static final Minecraft GAME = Minecraft.getInstance();
	private static final Identifier HELLO = Identifier.fromNamespaceAndPath(Protocol.NAMESPACE, Protocol.CHANNEL_HELLO);
	private static final Identifier PREVIEW = Identifier.fromNamespaceAndPath(Protocol.NAMESPACE, Protocol.CHANNEL_PREVIEW);
	private static final Identifier ACTION = Identifier.fromNamespaceAndPath(Protocol.NAMESPACE, Protocol.CHANNEL_ACTION);
	/**
	 * Camera position for every frame() render; vertex counts are taken from a frame seen from
	 * here.
	 */
	private static final Vec3 CAMERA = new Vec3(10, 66, 4);

	private Example() {}

	public static void main(String[] args) throws Exception {
		// Runs first so that the receivers deliver needs are registered; deliver throws
		// IllegalStateException for a channel with no codec or receiver.
		for (ClientModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
			entrypoint.onInitializeClient();
		}
		final Path config = FabricLoader.getInstance().getConfigDir().resolve("wands_preview.json");
		System.out.println("1. game started, config at " + config.toAbsolutePath());
		for (KeyMapping key : KeyMappingHelper.mappings()) {
			System.out.println("   key " + key.getName() + ": " + key.getTranslatedKeyMessage().getString());
		}
		// Picks keys by registration index, so the printed steps assume index 0 is R, 1 is H and 2
		// is Left Alt; reordering the mod's registrations changes which key each step presses.
		final KeyMapping reroll = KeyMappingHelper.mappings().get(0);
		final KeyMapping toggle = KeyMappingHelper.mappings().get(1);
		final KeyMapping secondary = KeyMappingHelper.mappings().get(2);

		// Level and player are set before connect because connect fires the join event at once
		// with the Minecraft instance.
		GAME.level = new ClientLevel();
		GAME.player = new LocalPlayer();
		// The server offers all three channels, so canSend holds for each; connect also empties
		// the sent buffer.
		ClientPlayNetworking.connect(List.of(HELLO, PREVIEW, ACTION));
		System.out.println("2. joined a wands server, the mod sent: " + sent());

		ClientPlayNetworking.deliver(HELLO, new ByteWriter().u8(Protocol.TYPE_ENABLE).varint(1).varint(4096).varint(100).toByteArray());
		// Checks for an empty list first, because getLast on an empty list throws
		// NoSuchElementException.
		System.out.println("3. server enabled previews, toast: " + (GAME.gui.toastManager().toasts().isEmpty()
				? "none (shown on an earlier run)"
				: GAME.gui.toastManager().toasts().getLast().message().getString()));

		// The flags are combined with |, and the trailing varint 100 is the debounce in
		// milliseconds named in step 4.
		ClientPlayNetworking.deliver(PREVIEW, new ByteWriter().u8(Protocol.TYPE_HELD).bool(true).string("random_wand", 64)
				.string("Random Wand", 128).u8(Protocol.HELD_RANDOM | Protocol.HELD_SECONDARY_PREVIEW).varint(100).toByteArray());
		System.out.println("4. server: the player holds a Random Wand (secondary preview, debounce 100 ms)");

		GAME.hitResult = new BlockHitResult(new BlockPos(10, 64, 10), Direction.UP);
		// Each tick advances the clock by 50 ms, so a result of 2 means 100 ms of game time passed
		// before the first send.
		System.out.println("5. aimed at 10 64 10, after " + tickUntilSent() + " ticks the mod sent: " + sent());
		// isDown stays true until release, and press also queues one click.
		secondary.press();
		System.out.println("   holding Left Alt, after " + tickUntilSent() + " ticks: " + sent());
		secondary.release();

		// The counts add up to 4+2+2 = 8, the same as the number of entry pairs. Each packed value
		// is a palette index shifted left by 2 with low bits ORed in, for example 4 << 2 | 1 = 17
		// for entry 4. Entries 6 and 7 share palette slot 6.
		ClientPlayNetworking.deliver(PREVIEW, preview(1, Protocol.PREVIEW_HAS_ROLL | Protocol.PREVIEW_APPROXIMATE, 1,
				new int[] {4, 2, 2},
				List.of("minecraft:stone", "minecraft:grass_block", "minecraft:oak_slab[type=top]", "mymod:lamp",
						"minecraft:water", "minecraft:glass", "minecraft:air"),
				0, 0 << 2, 1, 1 << 2, 2, 2 << 2, 3, 3 << 2, 4, 4 << 2 | 1, 5, 5 << 2 | 1, 6, 6 << 2 | 2, 7, 6 << 2 | 2));
		System.out.println("6. server previewed 8 changes, frame vertices " + frame() + ", HUD: " + hud());

		// Press, one tick, release: the click queued by press is there to be consumed during that
		// single tick.
		reroll.press();
		tick(1);
		reroll.release();
		final SimpleSoundInstance page = GAME.getSoundManager().played().getLast();
		System.out.println("7. pressed R, the mod sent: " + sent() + ", played " + page.sound().location() + " at pitch " + page.pitch());

		ClientPlayNetworking.deliver(PREVIEW, new ByteWriter().u8(Protocol.TYPE_STATUS).varint(Protocol.STATUS_AREA_CHANGED)
				.string("The area changed", 256).toByteArray());
		System.out.println("8. server status 5, HUD: " + hud() + ", played " + GAME.getSoundManager().played().getLast().sound().location());
		ClientPlayNetworking.deliver(PREVIEW, new ByteWriter().u8(Protocol.TYPE_CLEAR).varint(1).toByteArray());
		System.out.println("   server cleared preview 1, frame vertices " + frame());

		// 5000 is only a count field; no palette or entries follow, so the message stays a few
		// bytes long.
		ClientPlayNetworking.deliver(PREVIEW, preview(2, Protocol.PREVIEW_OUTLINE_ONLY, 0, new int[] {5000, 0, 0}, List.of()));
		System.out.println("9. server sent an outline-only preview, frame vertices " + frame());

		// Entries 0 and 1 both pack to 0, palette slot 0 with no low bits, so both are stone.
		ClientPlayNetworking.deliver(PREVIEW, preview(3, 0, 0, new int[] {2, 0, 0}, List.of("minecraft:stone"), 0, 0, 1, 0));
		final String before = frame();
		// One tick after the reload lets any end-tick reaction run before the second frame is
		// compared with the first.
		GAME.getModelManager().reload();
		tick(1);
		System.out.println("10. ghosts " + before + ", after a resource reload " + frame());

		toggle.press();
		tick(1);
		toggle.release();
		// Reads the saved config back from disk; JsonParser throws if the file is missing or is
		// not a JSON object.
		System.out.println("11. pressed H: " + GAME.player.overlayMessage().getString() + ", the mod sent: " + sent()
				+ ", saved enabled=" + JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("enabled"));
		toggle.press();
		tick(1);
		toggle.release();
		System.out.println("    pressed H again: " + GAME.player.overlayMessage().getString());

		System.out.println("12. server sends a malformed preview message:");
		// Only the type byte and a zero id, so any read past the id in the preview layout runs
		// past the end of the input.
		ClientPlayNetworking.deliver(PREVIEW, new byte[] {Protocol.TYPE_PREVIEW, 0});

		GAME.hitResult = new BlockHitResult(new BlockPos(20, 64, 20), Direction.NORTH);
		System.out.println("13. aimed at 20 64 20, after " + tickUntilSent() + " ticks the mod sent: " + sent());
		// Converts ticks to milliseconds at 50 ms per tick; for example 40 ticks prints 2000 ms.
		System.out.println("    the server stays silent; after " + tickUntilSent() * 50 + " ms the mod sent: " + sent());

		GAME.level = new ClientLevel();
		ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.invoker().afterLevelChange(GAME, GAME.level);
		ClientPlayNetworking.disconnect();
		ClientPlayNetworking.connect(List.of(HELLO, PREVIEW, ACTION));
		// Discards the join messages so the next line reflects only the rejection.
		sent();
		ClientPlayNetworking.deliver(HELLO, new ByteWriter().u8(Protocol.TYPE_REJECT).varint(2)
				.string("\u00A7cPreviews are off on this server", 256).toByteArray());
		System.out.println("14. changed level, left, joined a server that rejects: toast "
				+ GAME.gui.toastManager().toasts().getLast().message().getString());
	}

	/** A preview answering the aim at 10 64 10 with the given mode, in a 3x1x3 box; entries as index, packed pairs. */
	private static byte[] preview(int id, int flags, int mode, int[] counts, List<String> palette, int... entries) {
		// Header in write order: type, id, flags, mode byte, target 10 64 10, face UP as its 3D
		// data value, and the label capped at MAX_LABEL_BYTES.
		final ByteWriter out = new ByteWriter().u8(Protocol.TYPE_PREVIEW).varint(id).varint(flags).u8(mode)
				.i32(10).i32(64).i32(10).u8(Direction.UP.get3DDataValue()).string("Wall", Protocol.MAX_LABEL_BYTES);
		// The roll word is written only when PREVIEW_HAS_ROLL is set, so the flags and the body
		// must agree.
		if ((flags & Protocol.PREVIEW_HAS_ROLL) != 0) {
			out.i32(0x5A17);
		}
		// After the three counts comes the box: corner 9 65 9 and size 3 1 3, which puts it one
		// layer above the aimed block at 10 64 10.
		out.varint(counts[0]).varint(counts[1]).varint(counts[2]).i32(9).i32(65).i32(9).varint(3).varint(1).varint(3);
		out.varint(palette.size());
		palette.forEach(state -> out.string(state, Protocol.MAX_BLOCK_STATE_BYTES));
		out.varint(entries.length / 2);
		for (int i = 0; i < entries.length; i += 2) {
			// Indices are delta-coded against the previous one. For example, indices 0,1,2 are
			// written as 0,1,1.
			out.varint(entries[i] - (i == 0 ? 0 : entries[i - 2])).varint(entries[i + 1]);
		}
		return out.toByteArray();
	}

	private static void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			// The clock advances before the end-tick event, so time-based logic sees 50 ms per
			// tick.
			Util.advanceMillis(50);
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(GAME);
		}
	}

	/** Ticks until the mod sends something, and returns how many ticks that took. */
	private static int tickUntilSent() {
		int ticks = 0;
		// Capped at 400 ticks, which is 20000 ms of clock, so a mod that never sends returns 400
		// instead of looping forever.
		while (ticks < 400 && !ClientPlayNetworking.hasSent()) {
			tick(1);
			ticks++;
		}
		return ticks;
	}

	/** What the mod sent since the last call, read back with the mod's ByteReader. */
	private static String sent() {
		final StringBuilder out = new StringBuilder();
		for (ClientPlayNetworking.Sent message : ClientPlayNetworking.takeSent()) {
			final ByteReader in = new ByteReader(message.data());
			try {
				// The type byte is read for every message, but HELLO messages are labelled by
				// channel without using it.
				final int type = in.u8();
				out.append(out.isEmpty() ? "" : "; ").append(message.channel().equals(HELLO)
						? "hello protocol " + in.varint() + ", mod " + in.string(Protocol.MAX_MOD_VERSION_BYTES) + ", up to " + in.varint() + " entries"
						: switch (type) {
							case Protocol.TYPE_AIM -> "aim at " + in.i32() + " " + in.i32() + " " + in.i32() + " face " + in.u8() + " mode " + in.u8();
							case Protocol.TYPE_NO_TARGET -> "no_target";
							// Any type other than aim or no_target is labelled reroll.
							default -> "reroll";
						});
			} catch (Exception e) {
				// A message that fails to decode is shown with its error text instead of stopping
				// the run.
				out.append("unreadable ").append(e.getMessage());
			}
		}
		return out.isEmpty() ? "nothing" : out.toString();
	}

	private static String frame() {
		final var counts = LevelRenderContext.frame(CAMERA).vertexCounts();
		// Counts are keyed by render type name; an empty map means nothing was drawn that frame.
		return counts.isEmpty() ? "none" : counts.toString();
	}

	private static String hud() {
		final GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		HudElementRegistry.extractAll(graphics);
		// Only the last text drawn is reported; earlier lines from the same frame are ignored.
		return graphics.drawn().isEmpty() ? "none" : graphics.drawn().getLast().text().getString();
	}
}
