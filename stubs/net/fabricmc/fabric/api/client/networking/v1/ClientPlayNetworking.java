// Stand-in for Fabric API's ClientPlayNetworking, with the host's side of one connection:
// connect to a server offering channels, deliver its bytes, read what the client sent.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<CustomPacketPayload>> RECEIVERS = new HashMap<>();
	private static final List<Sent> SENT = new ArrayList<>();
	/** The channels the connected server offers; null while not connected. */
	private static Set<Identifier> serverChannels;

	private ClientPlayNetworking() {}

	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
			CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), (PlayPayloadHandler<CustomPacketPayload>) handler) == null;
	}

	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return serverChannels != null && serverChannels.contains(type.id());
	}

	public static void send(CustomPacketPayload payload) {
		if (!canSend(payload.type())) {
			throw new IllegalStateException("the server does not offer " + payload.type().id());
		}
		final StreamCodec<ByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.serverboundPlay().codec(payload.type().id());
		final ByteBuf buf = Unpooled.buffer();
		codec.encode(buf, payload);
		SENT.add(new Sent(payload.type().id(), ByteBufUtil.getBytes(buf)));
	}

	/** Host side: joins a server that offers these channels. */
	public static void connect(Collection<Identifier> channels) {
		serverChannels = new HashSet<>(channels);
		SENT.clear();
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new ClientPacketListener(), new PacketSender(), Minecraft.getInstance());
	}

	/** Host side: the server announces more channels after the join. */
	public static void announce(List<Identifier> channels) {
		serverChannels.addAll(channels);
		ServerboundPlayChannelEvents.REGISTER.invoker()
				.onChannelRegister(new ClientPacketListener(), new PacketSender(), Minecraft.getInstance(), channels);
	}

	/** Host side: leaves the server. */
	public static void disconnect() {
		serverChannels = null;
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), Minecraft.getInstance());
	}

	/** Host side: the server's bytes on a channel, decoded and handed to its receiver. */
	public static void deliver(Identifier channel, byte[] data) {
		final StreamCodec<ByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.clientboundPlay().codec(channel);
		final PlayPayloadHandler<CustomPacketPayload> receiver = RECEIVERS.get(channel);
		if (codec == null || receiver == null) {
			throw new IllegalStateException("no clientbound codec or receiver for " + channel);
		}
		receiver.receive(codec.decode(Unpooled.wrappedBuffer(data)), Minecraft::getInstance);
	}

	/** Host side: whether the client sent anything since the last takeSent. */
	public static boolean hasSent() {
		return !SENT.isEmpty();
	}

	/** Host side: what the client sent since the last call, oldest first. */
	public static List<Sent> takeSent() {
		final List<Sent> sent = List.copyOf(SENT);
		SENT.clear();
		return sent;
	}

	public record Sent(Identifier channel, byte[] data) {
	}

	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public interface Context {
		Minecraft client();
	}
}
