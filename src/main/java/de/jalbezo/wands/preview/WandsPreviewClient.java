package de.jalbezo.wands.preview;

import de.jalbezo.wands.preview.config.PreviewConfig;
import de.jalbezo.wands.preview.hud.PreviewHud;
import de.jalbezo.wands.preview.net.RawPayloads;
import de.jalbezo.wands.preview.render.PreviewRenderer;
import de.jalbezo.wands.preview.util.Guard;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ServerboundPlayChannelEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entrypoint: cosmetic preview outlines and HUD info for wands.
 *
 * <p>All real work lives in {@link PreviewController}; this class only wires
 * Fabric events and render hooks to it.
 *
 * <p>Wrapping each entry point in a {@link Guard} keeps a bug in this code from
 * taking vanilla's networking or rendering down with it.
 */
public final class WandsPreviewClient implements ClientModInitializer {
	private static final Logger LOGGER = LoggerFactory.getLogger("wands_preview");

	@Override
	public void onInitializeClient() {
		final FabricLoader loader = FabricLoader.getInstance();
		// The config is loaded once here, and the same instance is handed to the controller and
		// the renderer.
		final PreviewConfig config = PreviewConfig.load(loader.getConfigDir().resolve(PreviewConfig.FILE_NAME), LOGGER);
		// Falls back to "unknown" when the mod container cannot be found, so the hello always
		// carries a version.
		final String modVersion = loader.getModContainer("wands_preview")
				.map(mod -> mod.getMetadata().getVersion().getFriendlyString())
				.orElse("unknown");

		// Keys are registered here during init, before any connection exists.
		final PreviewController controller = new PreviewController(LOGGER, config, PreviewKeys.register(), modVersion);

		// The payload types must be registered before receivers for them.
		RawPayloads.register();

		// One guard is shared by all server-message and connection handlers.
		final Guard network = new Guard(LOGGER, "handling a server message");
		ClientPlayNetworking.registerGlobalReceiver(RawPayloads.Hello.TYPE, (payload, context) -> network
				.run(() -> controller.receiveHello(payload.data(), context.client())));
		ClientPlayNetworking.registerGlobalReceiver(RawPayloads.Preview.TYPE, (payload, context) -> network
				.run(() -> controller.receivePreview(payload.data(), context.client())));

		// The server may announce its channels after the join event.
		ServerboundPlayChannelEvents.REGISTER.register(
				(handler, sender, client, channels) -> network.run(() -> controller.serverChannelsRegistered(channels)));
		ClientPlayConnectionEvents.JOIN.register((connection, sender, client) -> network.run(controller::join));
		// DISCONNECT may fire off the client thread, so hop back before cleanup.
		ClientPlayConnectionEvents.DISCONNECT.register(
				(connection, client) -> client.execute(() -> network.run(controller::disconnect)));
		// Runs after the new level is set, so the controller drops a preview meant for the old
		// one.
		ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(
				(client, level) -> network.run(controller::levelChanged));

		final Guard tick = new Guard(LOGGER, "the client tick");
		ClientTickEvents.END_CLIENT_TICK.register(client -> tick.run(() -> controller.tick(client)));

		// The renderer pulls through visiblePreview every frame, so it only ever sees what the
		// controller's gate allows.
		new PreviewRenderer(config, controller::visiblePreview, new Guard(LOGGER, "rendering the preview")).register();

		// The HUD line sits right after vanilla's overlay message and reads hudLine every frame.
		HudElementRegistry.attachElementAfter(
				VanillaHudElements.OVERLAY_MESSAGE,
				Identifier.fromNamespaceAndPath("wands_preview", "hud"),
				new PreviewHud(controller::hudLine, new Guard(LOGGER, "drawing the HUD")));
	}
}
