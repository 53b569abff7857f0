// Stand-in for Fabric API's PayloadTypeRegistry: one codec per channel and direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
	private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();

	private final Map<Identifier, StreamCodec<ByteBuf, ?>> codecs = new HashMap<>();

	private PayloadTypeRegistry() {}

	public static PayloadTypeRegistry clientboundPlay() {
		return CLIENTBOUND;
	}

	public static PayloadTypeRegistry serverboundPlay() {
		return SERVERBOUND;
	}

	/**
	 * Returns nothing here, unlike Fabric API's register, which returns the registered type and
	 * codec.
	 */
	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<ByteBuf, T> codec) {
		if (codecs.putIfAbsent(type.id(), codec) != null) {
			throw new IllegalArgumentException("payload type " + type.id() + " is already registered");
		}
	}

	/** Host side: the codec of a channel, or null when none is registered. */
	@SuppressWarnings("unchecked")
	public <T extends CustomPacketPayload> StreamCodec<ByteBuf, T> codec(Identifier channel) {
		return (StreamCodec<ByteBuf, T>) codecs.get(channel);
	}
}
