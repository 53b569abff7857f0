package de.jalbezo.wands.preview;

import de.jalbezo.wands.preview.config.PreviewConfig;
import de.jalbezo.wands.preview.hud.HudLine;
import de.jalbezo.wands.preview.net.RawPayloads;
import de.jalbezo.wands.preview.protocol.ActionMessage;
import de.jalbezo.wands.preview.protocol.AimTarget;
import de.jalbezo.wands.preview.protocol.ClientCodec;
import de.jalbezo.wands.preview.protocol.HelloMessage;
import de.jalbezo.wands.preview.protocol.MalformedMessageException;
import de.jalbezo.wands.preview.protocol.Preview;
import de.jalbezo.wands.preview.protocol.PreviewMessage;
import de.jalbezo.wands.preview.protocol.Protocol;
import de.jalbezo.wands.preview.protocol.Text;
import de.jalbezo.wands.preview.render.PreviewMesh;
import de.jalbezo.wands.preview.render.PreviewRenderer;
import de.jalbezo.wands.preview.session.AimTracker;
import de.jalbezo.wands.preview.session.Handshake;
import de.jalbezo.wands.preview.session.PreviewSlot;
import de.jalbezo.wands.preview.session.ReplyWatchdog;
import de.jalbezo.wands.preview.session.StatusLine;
import de.jalbezo.wands.preview.util.Guard;
import de.jalbezo.wands.preview.util.RateLimitedLog;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Connects inbound server messages, key presses and ticks to the state the
 * renderer and HUD read.
 *
 * <p>Runs on the client thread. Disconnection is fired off-thread by Fabric,
 * so the caller hops back to the client thread before calling
 * {@link #disconnect}.
 */
public final class PreviewController {
	/**
	 * Minimum gap between two rerolls; presses that come sooner are dropped, not queued.
	 */
	private static final long REROLL_COOLDOWN_MS = 250L;
	/**
	 * Passed to the log for malformed messages as its interval, so a server sending bad data
	 * cannot flood the log.
	 */
	private static final long MALFORMED_LOG_INTERVAL_MS = 10_000L;

	/**
	 * Our own toast id, shown for eight seconds; a repeated toast updates the
	 * visible one in place.
	 */
	private static final SystemToast.SystemToastId TOAST = new SystemToast.SystemToastId(8_000L);

	private final RateLimitedLog malformed;
	private final Guard meshGuard;

	private final Handshake handshake = new Handshake();
	private final AimTracker aimTracker = new AimTracker();
	private final PreviewSlot slot = new PreviewSlot();
	private final StatusLine status = new StatusLine();
	private final ReplyWatchdog watchdog = new ReplyWatchdog();

	/**
	 * What the server says about the held wand. It arrives in its own message
	 * rather than with the preview.
	 */
	private PreviewMessage.Held held = PreviewMessage.Held.NONE;

	/**
	 * The mesh currently on screen. Separate from {@link #slot}: the slot owns
	 * the preview data, this owns a built mesh, which a resource reload can make
	 * outdated.
	 */
	private PreviewRenderer.@Nullable VisiblePreview shown;

	/** Whether a reroll was sent yet, so the cooldown in {@link #reroll} applies. */
	private boolean rerolledBefore;
	private long lastRerollAt;

	public PreviewController(
			final Logger logger,
			final PreviewConfig config,
			final PreviewKeys keys,
			final String modVersion) {
		this.logger = logger;
		this.config = config;
		this.keys = keys;
		// Truncated after Text.plain, so the byte limit applies to the string that goes into the
		// hello. The result fits Protocol.MAX_MOD_VERSION_BYTES bytes of UTF-8.
		this.modVersion = Text.truncateUtf8(Text.plain(modVersion), Protocol.MAX_MOD_VERSION_BYTES);
		this.malformed = new RateLimitedLog(logger, MALFORMED_LOG_INTERVAL_MS, Util::getMillis);
		this.meshGuard = new Guard(logger, "building a preview mesh");
	}

	private final Logger logger;
	private final PreviewConfig config;
	private final PreviewKeys keys;
	private final String modVersion;

	/**
	 * Resets first, so nothing from a previous connection survives. If the server has not
	 * announced the hello channel yet, serverChannelsRegistered starts the handshake later.
	 */
	public void join() {
		reset();
		if (ClientPlayNetworking.canSend(RawPayloads.Hello.TYPE)) {
			startHandshake();
		}
	}

	/**
	 * Starts the handshake when the server announces the hello channel after the
	 * join, which {@link #join} cannot see yet.
	 */
	public void serverChannelsRegistered(final List<Identifier> channels) {
		if (channels.contains(RawPayloads.Hello.TYPE.id())) {
			startHandshake();
		}
	}

	public void disconnect() {
		reset();
	}

	/** A preview for the previous level means nothing in the new one. */
	public void levelChanged() {
		clearPreview();
		aimTracker.forget();
	}

	/**
	 * Covers everything tied to one connection. The config and the reroll cooldown are left alone.
	 * watchdog.heard() restarts the silence clock, so a new connection is not judged silent
	 * because of time spent before it.
	 */
	private void reset() {
		this.handshake.reset();
		this.aimTracker.forget();
		this.slot.reset();
		this.status.clear();
		this.watchdog.heard();
		this.held = PreviewMessage.Held.NONE;
		this.shown = null;
	}

	private void startHandshake() {
		// The hello goes out only when the handshake accepts the channel now, so a join and a
		// later channel announcement do not both send one.
		if (this.handshake.channelAvailable(Util.getMillis())) {
			sendHello();
		}
	}

	public void receiveHello(final byte[] data, final Minecraft client) {
		// Anything at all from the server counts toward silence: it is alive.
		this.watchdog.heard();

		final HelloMessage message;
		try {
			message = ClientCodec.decodeHello(data);
		} catch (final MalformedMessageException e) {
			this.malformed.warn("Wands Preview: dropped a malformed hello message: " + e.getMessage());
			return;
		}
		// A null decode result is dropped without a log entry.
		switch (message) {
			case null -> {
			}
			case HelloMessage.Enable enable -> enable(enable, client);
			case HelloMessage.Reject reject -> reject(reject, client);
			case HelloMessage.ClientHello ignored -> {
				// Only ever received by a server, never a client.
			}
		}
	}

	public void receivePreview(final byte[] data, final Minecraft client) {
		// Marked as heard before the active check, so messages that arrive before enabling still
		// keep the watchdog quiet.
		this.watchdog.heard();
		if (!this.handshake.active()) {
			// Previews only count once the server has enabled them.
			return;
		}
		final PreviewMessage message;
		try {
			// The entry limit agreed in the handshake bounds what the decoder accepts.
			message = ClientCodec.decodePreview(data, this.handshake.maxEntries());
		} catch (final MalformedMessageException e) {
			this.malformed.warn("Wands Preview: dropped a malformed preview message: " + e.getMessage());
			return;
		}
		switch (message) {
			case null -> {
			}
			case PreviewMessage.Held held -> held(held);
			case Preview preview -> preview(preview, client);
			case PreviewMessage.Clear clear -> {
				// The mesh is dropped only when slot.clear reports true; otherwise the current
				// preview stays on screen.
				if (this.slot.clear(clear.previewId())) {
					this.shown = null;
				}
			}
			case PreviewMessage.Status status -> {
				this.status.show(status);
				// Only the area-changed status plays a sound: pitch 0.5, volume 0.4.
				if (status.code() == Protocol.STATUS_AREA_CHANGED) {
					playSound(client, SoundEvents.NOTE_BLOCK_BASS.value(), 0.5F, 0.4F);
				}
			}
		}
	}

	private void enable(final HelloMessage.Enable enable, final Minecraft client) {
		// A false result leaves the client inactive. Only a protocol version mismatch is logged;
		// other refusals pass silently.
		if (!this.handshake.enable(enable, this.config.maxEntries())) {
			if (enable.protocolVersion() != Protocol.VERSION) {
				// Not something the player can act on, so not something to toast about.
				this.logger.warn(
						"Wands Preview: server enabled protocol {}, this mod speaks {}; staying inactive",
						enable.protocolVersion(),
						Protocol.VERSION);
			}
			return;
		}

		// A fresh handshake starts from a clean state.
		this.aimTracker.forget();
		this.slot.reset();
		this.status.clear();
		this.held = PreviewMessage.Held.NONE;
		this.shown = null;

		this.logger.info("Wands Preview: active on this server (previews up to {} blocks)", this.handshake.maxEntries());

		// The flag is saved before the toast, so the hint appears at most once for this config,
		// even if showing it fails.
		if (!this.config.firstRunHintShown) {
			this.config.firstRunHintShown = true;
			this.config.save(this.logger);
			toast(
					client,
					Component.translatable(
							"wands_preview.toast.first_run",
							this.keys.toggle().getTranslatedKeyMessage(),
							this.keys.reroll().getTranslatedKeyMessage(),
							this.keys.secondary().getTranslatedKeyMessage()));
		}
	}

	private void reject(final HelloMessage.Reject reject, final Minecraft client) {
		// When the handshake does not accept the rejection, nothing is cleared, logged or toasted.
		if (!this.handshake.reject()) {
			return;
		}
		clearPreview();
		this.held = PreviewMessage.Held.NONE;
		// The reason goes through Text.plain before it reaches the log and the toast.
		final String reason = Text.plain(reject.reason());
		this.logger.info(
				"Wands Preview: the server declined previews (server protocol {}): {}",
				reject.serverProtocolVersion(),
				reason);
		toast(client, Component.literal(reason));
	}

	private void held(final PreviewMessage.Held held) {
		this.held = held;
		// Any preview belongs to the wand that drew it; switching wands is switching
		// previews.
		clearPreview();
		this.aimTracker.forget();
	}

	private void preview(final Preview preview, final Minecraft client) {
		// A preview that arrives while no wand is held or previews are off is dropped, not stored
		// for later.
		if (!this.held.holding() || !this.config.enabled) {
			return;
		}
		// Without a level there is nothing to show the preview in.
		if (client.level == null) {
			return;
		}

		final long now = Util.getMillis();
		// Read before offer, because offer changes what the slot holds.
		final boolean wasVisible = this.slot.visible(now);
		if (!this.slot.offer(preview)) {
			return;
		}
		// A new preview replaces any status line.
		this.status.clear();

		// Keep the appearance time of a preview that was already visible; otherwise
		// start fresh.
		showMesh(preview, client, wasVisible && this.shown != null ? this.shown.appearedAt() : now);
	}

	private void showMesh(final Preview preview, final Minecraft client, final long appearedAt) {
		// Drop what was on screen before attempting anything: if the mesh cannot be
		// built, drawing nothing is better than a stale outline.
		this.shown = null;
		final ClientLevel level = client.level;
		if (level == null) {
			return;
		}
		// If building throws, the guard logs it and shown stays null from above, so nothing is
		// drawn.
		this.meshGuard.run(() -> {
			final PreviewMesh mesh = PreviewMesh.build(client, level, preview, this.config);
			if (mesh.unknownStates() > 0) {
				this.logger.debug(
						"Wands Preview: preview {} has {} block states this client does not know",
						preview.previewId(),
						mesh.unknownStates());
			}
			this.shown = new PreviewRenderer.VisiblePreview(mesh, appearedAt);
		});
	}

	/**
	 * Rebuilds the shown mesh when it was built against block state models that
	 * are no longer the loaded ones, as after a resource reload.
	 */
	private void rebuildAfterResourceReload(final Minecraft client) {
		// Runs every tick, but rebuilds only when a mesh is shown, the slot still holds its
		// preview, and the loaded model set differs from the one the mesh was built with.
		final PreviewRenderer.@Nullable VisiblePreview visible = this.shown;
		final Preview preview = this.slot.current();
		if (visible != null
				&& preview != null
				&& !visible.mesh().isCurrent(client.getModelManager().getBlockStateModelSet())) {
			showMesh(preview, client, visible.appearedAt());
		}
	}

	private void clearPreview() {
		this.slot.hide();
		this.shown = null;
		this.status.clear();
	}

	public void tick(final Minecraft client) {
		final long now = Util.getMillis();

		// Key presses below act only when this is true. A missing player counts as not holding.
		final boolean wandHeld = this.handshake.active()
				&& this.held.holding()
				&& client.player != null;

		// Keep draining the keys whatever the gate says, or a press while it is off
		// stays counted and fires the moment a wand appears in the hand.
		while (this.keys.toggle().consumeClick()) {
			if (wandHeld) {
				toggle(client, now);
			}
		}
		while (this.keys.reroll().consumeClick()) {
			if (wandHeld && this.config.enabled) {
				reroll(client, now);
			}
		}

		// Checked before the active gate, because the hello is resent while the handshake is still
		// pending.
		if (this.handshake.resendDue(now)) {
			sendHello();
		}
		if (!this.handshake.active()) {
			return;
		}

		// A server that went quiet is greeted again from scratch.
		if (this.watchdog.silent(now)) {
			this.logger.info("Wands Preview: the server stopped answering; saying hello again");
			reset();
			startHandshake();
			return;
		}

		rebuildAfterResourceReload(client);

		final boolean aiming = wandHeld && this.config.enabled;
		// Null when not aiming; the slot below receives that null as well.
		final AimTarget aim = aiming ? crosshairTarget(client) : null;

		// Called even when not aiming, so the slot also sees a missing target.
		this.slot.aim(now, aim);

		if (aiming) {
			final ActionMessage message =
					this.aimTracker.update(now, aim, this.handshake.minAimIntervalMs(), this.held.debounceMs());
			if (message != null) {
				send(message, now);
			}
		}
	}

	private @Nullable AimTarget crosshairTarget(final Minecraft client) {
		// A miss or any non-block hit yields no target.
		if (!(client.hitResult instanceof final BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
			return null;
		}
		final BlockPos pos = hit.getBlockPos();
		// 1 asks for the secondary preview, 0 for the primary one.
		final int mode = this.held.secondaryPreview() && this.keys.secondary().isDown()
				? Protocol.MODE_SECONDARY
				: Protocol.MODE_PRIMARY;
		// The face is sent as its 3D data value.
		return new AimTarget(pos.getX(), pos.getY(), pos.getZ(), hit.getDirection().get3DDataValue(), mode);
	}

	private void toggle(final Minecraft client, final long now) {
		// Saved on every toggle, so the choice persists across sessions.
		this.config.enabled = !this.config.enabled;
		this.config.save(this.logger);

		if (this.config.enabled) {
			// The crosshair may already name the right spot; find out now rather than
			// after the next boundary crossing.
			this.aimTracker.forget();
		} else {
			// Release, or the server keeps re-running an effect nobody is watching.
			final ActionMessage release = this.aimTracker.release(now);
			if (release != null) {
				send(release, now);
			}
			clearPreview();
		}

		if (client.player != null) {
			client.player.sendOverlayMessage(
					Component.translatable(this.config.enabled ? "wands_preview.toggle.on" : "wands_preview.toggle.off"));
		}
	}

	private void reroll(final Minecraft client, final long now) {
		// The flag makes the first reroll always pass, whatever value the clock starts from.
		if (this.rerolledBefore && now - this.lastRerollAt < REROLL_COOLDOWN_MS) {
			return;
		}
		this.rerolledBefore = true;
		this.lastRerollAt = now;
		send(new ActionMessage.Reroll(), now);
		// Sound only for a wand the server marks random. Pitch varies from 0.9 to 1.1, volume is
		// 0.5.
		if (this.held.random()) {
			playSound(
					client,
					SoundEvents.BOOK_PAGE_TURN,
					0.9F + ThreadLocalRandom.current().nextFloat() * 0.2F,
					0.5F);
		}
	}

	/**
	 * What to draw, for this frame, or {@code null} when nothing should.
	 *
	 * @param now the renderer's time base, the same one appearances were stamped with
	 */
	public PreviewRenderer.@Nullable VisiblePreview visiblePreview(final long now) {
		// The same gate as the HUD, plus the slot's own expiry at this frame's time.
		if (!showing() || !this.slot.visible(now)) {
			// A mesh rebuilt for a preview the slot has since expired must not draw.
			return null;
		}
		return this.shown;
	}

	/** The HUD line for this frame, or {@code null} for no line. */
	public @Nullable Component hudLine(final long now) {
		if (!showing()) {
			return null;
		}
		// A preview the slot has expired is passed as null, so the line can still show the held
		// wand and the status.
		final Preview preview = this.slot.visible(now) ? this.slot.current() : null;
		return HudLine.compose(
				this.held,
				preview,
				this.status.current(),
				new HudLine.Colors(
						this.config.placeRgb(),
						this.config.replaceRgb(),
						this.config.removeRgb()),
				this.keys.reroll().getTranslatedKeyMessage());
	}

	/** Whether anything should be drawn at all, gate and all. */
	private boolean showing() {
		return this.handshake.active() && this.held.holding() && this.config.enabled;
	}

	private void sendHello() {
		// Silently does nothing if the server does not accept the hello channel.
		if (!ClientPlayNetworking.canSend(RawPayloads.Hello.TYPE)) {
			return;
		}
		ClientPlayNetworking.send(new RawPayloads.Hello(ClientCodec.encode(new HelloMessage.ClientHello(
				Protocol.VERSION,
				this.modVersion,
				this.config.maxEntries()))));
	}

	private void send(final ActionMessage message, final long now) {
		// An action is dropped, not queued, when the channel is unavailable.
		if (!ClientPlayNetworking.canSend(RawPayloads.Action.TYPE)) {
			return;
		}
		ClientPlayNetworking.send(new RawPayloads.Action(ClientCodec.encode(message)));
		// Only aims that actually went out arm the watchdog.
		if (message instanceof ActionMessage.Aim) {
			this.watchdog.aimSent(now);
		}
	}

	private void toast(final Minecraft client, final Component message) {
		SystemToast.addOrUpdate(
				client.gui.toastManager(),
				TOAST,
				Component.translatable("wands_preview.name"),
				message);
	}

	private void playSound(final Minecraft client, final SoundEvent sound, final float pitch, final float volume) {
		// Every sound from this class goes through this config switch.
		if (this.config.sounds) {
			client.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
		}
	}
}
