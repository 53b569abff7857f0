package de.jalbezo.wands.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexConsumer;

import de.jalbezo.wands.preview.protocol.ActionMessage;
import de.jalbezo.wands.preview.protocol.AimTarget;
import de.jalbezo.wands.preview.protocol.ByteWriter;
import de.jalbezo.wands.preview.protocol.ClientCodec;
import de.jalbezo.wands.preview.protocol.HelloMessage;
import de.jalbezo.wands.preview.protocol.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;
import net.minecraft.util.Util;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the mod, started as the game starts it and driven through the stand-in game and server. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class JobsTest {
    private static final Minecraft GAME = Minecraft.getInstance();
    private static final Identifier HELLO = Identifier.fromNamespaceAndPath("wands_preview", "hello");
    private static final Identifier PREVIEW = Identifier.fromNamespaceAndPath("wands_preview", "preview");
    private static final Identifier ACTION = Identifier.fromNamespaceAndPath("wands_preview", "action");
    private static final List<Identifier> CHANNELS = List.of(HELLO, PREVIEW, ACTION);
    private static final AimTarget TARGET = new AimTarget(1, 64, 1, 1, 0);
    private static final String HELLO_SENT = bytes(ClientCodec.encode(new HelloMessage.ClientHello(1, "1.0.0", 16_384)));
    private static final String AIM_SENT = bytes(ClientCodec.encode(new ActionMessage.Aim(TARGET)));
    private static final String NO_TARGET_SENT = bytes(ClientCodec.encode(new ActionMessage.NoTarget()));
    private static final String REROLL_SENT = bytes(ClientCodec.encode(new ActionMessage.Reroll()));
    private static final String GHOSTS = "translucent_block_item_sheet";
    private static final String FILLS = "debug_filled_box";
    private static final String LINES = "lines_translucent_no_depth_write";

    @TempDir
    static Path gameDir;
    private static Path config;
    private static KeyMapping reroll;
    private static KeyMapping toggle;
    private static KeyMapping secondary;

    @BeforeAll
    static void startGame() throws IOException {
        config = gameDir.resolve("config/wands_preview.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"placeColor\": \"#112233\", \"removeColor\": \"red\", \"renderDistance\": 2}");
        System.setProperty("fabric.gameDir", gameDir.toString());
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        reroll = KeyMappingHelper.mappings().get(0);
        toggle = KeyMappingHelper.mappings().get(1);
        secondary = KeyMappingHelper.mappings().get(2);
    }

    @BeforeEach
    void backToTheStart() {
        ClientPlayNetworking.disconnect();
        GAME.level = new ClientLevel();
        GAME.player = new LocalPlayer();
        GAME.hitResult = null;
        GAME.gui.toastManager().toasts().clear();
        GAME.getSoundManager().played().clear();
        Util.advanceMillis(60_000);
    }

    @Test
    void job01LoadRegistersKeysAndPayloads() {
        assertEquals(List.of("key.wands_preview.reroll R", "key.wands_preview.toggle H", "key.wands_preview.secondary Left Alt"),
                KeyMappingHelper.mappings().stream()
                        .map(key -> key.getName() + " " + key.getTranslatedKeyMessage().getString()).toList());
        assertTrue(KeyMappingHelper.mappings().stream()
                .allMatch(key -> key.getCategory().id().toString().equals("wands_preview:main")));
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(HELLO));
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(PREVIEW));
        assertNotNull(PayloadTypeRegistry.serverboundPlay().codec(HELLO));
        assertNotNull(PayloadTypeRegistry.serverboundPlay().codec(ACTION));
        assertNull(PayloadTypeRegistry.clientboundPlay().codec(ACTION));
    }

    @Test
    void job02HandshakeResendsEnablesAndShowsRejection() throws IOException {
        ClientPlayNetworking.connect(List.of());
        tick(10);
        assertEquals(List.of(), sent());
        ClientPlayNetworking.announce(CHANNELS);
        assertEquals(List.of(HELLO_SENT), sent());
        tick(60);
        assertEquals(List.of(HELLO_SENT), sent());
        tick(60);
        assertEquals(List.of(HELLO_SENT), sent());
        tick(200);
        assertEquals(List.of(), sent());

        deliver(HELLO, enable(2));
        deliver(PREVIEW, held(0));
        aimAtTarget();
        tick(10);
        assertEquals(List.of(), sent());
        assertEquals(List.of(), GAME.gui.toastManager().toasts());

        reconnect();
        deliver(HELLO, enable(1));
        assertEquals("Wands Preview: H turns the preview on or off, R rerolls, hold Left Alt for the secondary preview.",
                toast());
        assertTrue(Files.readString(config).contains("\"firstRunHintShown\": true"));

        reconnect();
        deliver(HELLO, new ByteWriter().u8(Protocol.TYPE_REJECT).varint(2).string("\u00A7cNo previews\n here", 256));
        assertEquals("Wands Preview: No previews here", toast());
    }

    @Test
    void job03AnotherHeldWandClearsThePreview() {
        activate();
        deliver(PREVIEW, preview(1, List.of("stone"), 0, 0));
        assertFalse(frame().isEmpty());
        deliver(PREVIEW, held(0));
        assertEquals(Map.of(), frame());
        deliver(PREVIEW, new ByteWriter().u8(Protocol.TYPE_HELD).bool(false));
        tick(5);
        assertEquals(List.of(), sent());
    }

    @Test
    void job04AimDebouncesLosesTargetAndAsksForMode1() {
        activate();
        aimAtTarget();
        tick(2);
        assertEquals(List.of(), sent());
        tick(1);
        assertEquals(List.of(AIM_SENT), sent());
        GAME.hitResult = null;
        tick(1);
        assertEquals(List.of(), sent());
        tick(1);
        assertEquals(List.of(NO_TARGET_SENT), sent());
        secondary.press();
        aimAtTarget();
        tick(3);
        secondary.release();
        assertEquals(List.of(bytes(ClientCodec.encode(new ActionMessage.Aim(new AimTarget(1, 64, 1, 1, 1))))), sent());
    }

    @Test
    void job05PreviewDrawsGhostsFillsAndOutlinesUntilStale() {
        activate();
        aimAtTarget();
        // Place stone, replace water, place an unknown state, remove.
        deliver(PREVIEW, preview(2, List.of("stone", "water", "nope:block"), 0, 0, 1, 1 << 2 | 1, 2, 2 << 2, 3, 2));
        assertEquals(Map.of(GHOSTS, 24, FILLS, 72, LINES, 120), frame());
        deliver(PREVIEW, preview(3, List.of("stone"), 0, 0));
        deliver(PREVIEW, preview(2, List.of("stone"), 0, 0, 1, 0));
        assertEquals(Map.of(GHOSTS, 24, LINES, 24), frame());

        GAME.hitResult = new BlockHitResult(new BlockPos(5, 64, 5), Direction.UP);
        tick(7);
        assertEquals(Map.of(GHOSTS, 24, LINES, 24), frame());
        tick(1);
        assertEquals(Map.of(), frame());
    }

    @Test
    void job05RendererFadesInPulsesAndBoostsContrast() {
        activate();
        aimAtTarget();
        deliver(PREVIEW, preview(1, List.of("stone"), 0, 0, 1, 1));
        assertEquals(Set.of(0), alphas(GHOSTS));
        // Faded in, and at the start of a pulse period.
        Util.advanceMillis(100);
        Util.advanceMillis(2_000 - Util.getMillis() % 2_000);
        // Place ghosts at 0.5, replace ghosts at the pulse's low point 0.55, outlines at 0.9.
        assertEquals(Set.of(128, 140), alphas(GHOSTS));
        assertEquals(Set.of(230), alphas(LINES));
        Util.advanceMillis(1_000);
        assertEquals(Set.of(128, 217), alphas(GHOSTS));
        GAME.options.highContrastBlockOutline().set(true);
        assertEquals(Set.of(255), alphas(LINES));
        assertEquals(Set.of(166, 255), alphas(GHOSTS));
        GAME.options.highContrastBlockOutline().set(false);
    }

    @Test
    void job06ClearAndStatus() {
        activate();
        aimAtTarget();
        deliver(PREVIEW, preview(4, List.of("stone"), 0, 0));
        deliver(PREVIEW, clear(3));
        assertFalse(frame().isEmpty());
        deliver(PREVIEW, clear(4));
        assertEquals(Map.of(), frame());
        deliver(PREVIEW, preview(5, List.of("stone"), 0, 0));
        deliver(PREVIEW, clear(0));
        assertEquals(Map.of(), frame());

        deliver(PREVIEW, preview(6, List.of("stone"), 0, 0));
        deliver(PREVIEW, new ByteWriter().u8(Protocol.TYPE_STATUS).varint(5).string("Area changed", 256));
        assertEquals("Wall \u00B7 Area changed \u00B7 R: reroll", hudText());
        assertEquals(SoundEvents.NOTE_BLOCK_BASS.value(), GAME.getSoundManager().played().getLast().sound());
        deliver(PREVIEW, new ByteWriter().u8(Protocol.TYPE_STATUS).varint(0).string("", 256));
        assertEquals("Wall \u00B7 +1 \u00B7 R: reroll", hudText());
    }

    @Test
    void job07HudLineSitsUnderTheActionBarAndHides() {
        activate();
        aimAtTarget();
        assertEquals(List.of(), hud());
        deliver(PREVIEW, preview(1, List.of("stone"), 0, 0));
        final GuiGraphicsExtractor.DrawnText line = hud().getFirst();
        assertEquals((427 - 6 * "Wall \u00B7 +1 \u00B7 R: reroll".length()) / 2, line.x());
        assertEquals(240 - 84, line.y());
        GAME.gui.setScreen(new Screen());
        assertEquals(List.of(), hud());
        GAME.gui.setScreen(null);
        GAME.gui.hud.setHidden(true);
        assertEquals(List.of(), hud());
        GAME.gui.hud.setHidden(false);
    }

    @Test
    void job08ToggleKeySwitchesOffAndOn() throws IOException {
        activate();
        aimAtTarget();
        tick(3);
        deliver(PREVIEW, preview(1, List.of("stone"), 0, 0));
        sent();
        press(toggle);
        assertEquals("Wand preview off", GAME.player.overlayMessage().getString());
        assertEquals(List.of(NO_TARGET_SENT), sent());
        assertEquals(Map.of(), frame());
        assertTrue(Files.readString(config).contains("\"enabled\": false"));
        tick(5);
        assertEquals(List.of(), sent());
        press(toggle);
        assertEquals("Wand preview on", GAME.player.overlayMessage().getString());
        assertTrue(Files.readString(config).contains("\"enabled\": true"));
    }

    @Test
    void job09RerollKeySendsAtMostEvery250Ms() {
        activate();
        reroll.press();
        press(reroll);
        assertEquals(List.of(REROLL_SENT), sent());
        final SimpleSoundInstance sound = GAME.getSoundManager().played().getLast();
        assertEquals(SoundEvents.BOOK_PAGE_TURN, sound.sound());
        assertTrue(sound.pitch() >= 0.9F && sound.pitch() <= 1.1F);
        tick(4);
        press(reroll);
        assertEquals(List.of(REROLL_SENT), sent());
        deliver(PREVIEW, held(0));
        tick(5);
        press(reroll);
        assertEquals(List.of(REROLL_SENT), sent());
        assertEquals(2, GAME.getSoundManager().played().size());
    }

    @Test
    void job10SilentServerIsGreetedAgain() {
        activate();
        aimAtTarget();
        tick(3);
        assertEquals(List.of(AIM_SENT), sent());
        tick(99);
        assertEquals(List.of(), sent());
        tick(1);
        assertEquals(List.of(HELLO_SENT), sent());
    }

    @Test
    void job11LevelChangeClearsAndDisconnectResets() {
        activate();
        aimAtTarget();
        deliver(PREVIEW, preview(7, List.of("stone"), 0, 0));
        GAME.level = new ClientLevel();
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.invoker().afterLevelChange(GAME, GAME.level);
        assertEquals(Map.of(), frame());
        deliver(PREVIEW, preview(8, List.of("stone"), 0, 0));
        assertFalse(frame().isEmpty());

        ClientPlayNetworking.disconnect();
        assertEquals(Map.of(), frame());
        activate();
        deliver(PREVIEW, preview(1, List.of("stone"), 0, 0));
        assertFalse(frame().isEmpty());
    }

    @Test
    void job12ResourceReloadRebuildsTheShownPreview() {
        activate();
        aimAtTarget();
        deliver(PREVIEW, preview(1, List.of("stone"), 0, 0));
        final Map<String, Integer> before = frame();
        GAME.getModelManager().reload();
        tick(1);
        assertEquals(1, GAME.getModelManager().getBlockStateModelSet().handedOut());
        assertEquals(before, frame());
    }

    @Test
    void job13ConfigColoursAndClampedDistance() {
        activate();
        aimAtTarget();
        deliver(PREVIEW, preview(1, List.of("stone"), 0, 0, 1, 2));
        assertEquals(Set.of(0x112233, 0xEE3377),
                vertices(LINES).map(vertex -> vertex.color() & 0xFFFFFF).collect(Collectors.toSet()));
        assertEquals(Set.of(0x112233, 0xEE3377), colours(hud().getFirst().text()));
        // A distance of 2 is clamped to 8.
        assertFalse(LevelRenderContext.frame(new Vec3(2, 65.5, -7)).vertexCounts().isEmpty());
        assertEquals(Map.of(), LevelRenderContext.frame(new Vec3(2, 65.5, -9)).vertexCounts());
    }

    @Test
    void job14BadInputIsDroppedAndFailuresLoggedOnce() {
        activate();
        final String malformed = stderr(() -> {
            ClientPlayNetworking.deliver(PREVIEW, new byte[] {Protocol.TYPE_PREVIEW, 0});
            ClientPlayNetworking.deliver(PREVIEW, new byte[] {Protocol.TYPE_PREVIEW, 0});
        });
        assertEquals(1, malformed.split("dropped a malformed preview message", -1).length - 1);
        final String failure = stderr(() -> {
            GAME.hitResult = new BlockHitResult(new BlockPos(1, 64, 1), null);
            tick(2);
        });
        assertEquals(1, failure.split("the client tick failed", -1).length - 1);
        aimAtTarget();
        tick(3);
        assertEquals(List.of(AIM_SENT), sent());
    }

    /** Joins a wands server that enables previews (100 ms between aims) while a random wand is held. */
    private static void activate() {
        ClientPlayNetworking.connect(CHANNELS);
        deliver(HELLO, enable(1));
        deliver(PREVIEW, held(Protocol.HELD_RANDOM | Protocol.HELD_SECONDARY_PREVIEW));
        sent();
    }

    private static void reconnect() {
        ClientPlayNetworking.disconnect();
        ClientPlayNetworking.connect(CHANNELS);
        sent();
    }

    private static ByteWriter enable(int protocol) {
        return new ByteWriter().u8(Protocol.TYPE_ENABLE).varint(protocol).varint(100).varint(100);
    }

    private static ByteWriter held(int flags) {
        return new ByteWriter().u8(Protocol.TYPE_HELD).bool(true).string("wall", 64).string("Wand of Walls", 128)
                .u8(flags).varint(100);
    }

    private static ByteWriter clear(int id) {
        return new ByteWriter().u8(Protocol.TYPE_CLEAR).varint(id);
    }

    /** A preview answering TARGET in a 4x1x4 box at 0 65 0; entries as index and packed value pairs. */
    private static ByteWriter preview(int id, List<String> palette, int... entries) {
        final int[] counts = new int[3];
        for (int i = 1; i < entries.length; i += 2) {
            counts[entries[i] & 3]++;
        }
        final ByteWriter out = new ByteWriter().u8(Protocol.TYPE_PREVIEW).varint(id).varint(0).u8(0)
                .i32(1).i32(64).i32(1).u8(1).string("Wall", 128)
                .varint(counts[0]).varint(counts[1]).varint(counts[2])
                .i32(0).i32(65).i32(0).varint(4).varint(1).varint(4)
                .varint(palette.size());
        palette.forEach(state -> out.string(state, 256));
        out.varint(entries.length / 2);
        for (int i = 0; i < entries.length; i += 2) {
            out.varint(entries[i] - (i == 0 ? 0 : entries[i - 2])).varint(entries[i + 1]);
        }
        return out;
    }

    private static void deliver(Identifier channel, ByteWriter message) {
        ClientPlayNetworking.deliver(channel, message.toByteArray());
    }

    private static void aimAtTarget() {
        GAME.hitResult = new BlockHitResult(new BlockPos(1, 64, 1), Direction.UP);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Util.advanceMillis(50);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(GAME);
        }
    }

    private static void press(KeyMapping key) {
        key.press();
        tick(1);
        key.release();
    }

    private static List<String> sent() {
        return ClientPlayNetworking.takeSent().stream().map(message -> bytes(message.data())).toList();
    }

    private static String bytes(byte[] data) {
        return Arrays.toString(data);
    }

    private static Map<String, Integer> frame() {
        return LevelRenderContext.frame(new Vec3(2, 67, -3)).vertexCounts();
    }

    private static Set<Integer> alphas(String type) {
        return vertices(type).map(vertex -> ARGB.alpha(vertex.color())).collect(Collectors.toSet());
    }

    /** The vertices of one render type in a frame seen from near the preview. */
    private static Stream<VertexConsumer.Vertex> vertices(String type) {
        return LevelRenderContext.frame(new Vec3(2, 67, -3)).submissions().stream()
                .filter(submission -> submission.type().name().equals(type))
                .flatMap(submission -> submission.buffer().vertices().stream());
    }

    private static List<GuiGraphicsExtractor.DrawnText> hud() {
        final GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        HudElementRegistry.extractAll(graphics);
        return graphics.drawn();
    }

    private static String hudText() {
        return hud().getFirst().text().getString();
    }

    private static Set<Integer> colours(Component text) {
        return Stream.concat(Stream.ofNullable(((MutableComponent) text).color()),
                text.getSiblings().stream().flatMap(sibling -> colours(sibling).stream())).collect(Collectors.toSet());
    }

    private static String toast() {
        final SystemToast toast = GAME.gui.toastManager().toasts().getLast();
        return toast.title().getString() + ": " + toast.message().getString();
    }

    private static String stderr(Runnable action) {
        final PrintStream original = System.err;
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return captured.toString();
    }
}
