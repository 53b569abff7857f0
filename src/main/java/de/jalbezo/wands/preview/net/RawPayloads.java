/*
 * Defines the mod's custom network payloads as records that each wrap an opaque byte array and
 * leave its contents to other code. Each record gets its channel identifier from channel and its
 * codec from codec, both built once in static fields. register ties each type to its codec for the
 * play phase, in the directions that type may travel.
 */
package de.jalbezo.wands.preview.net;

import de.jalbezo.wands.preview.protocol.Protocol;

import io.netty.buffer.ByteBuf;

import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The mod's custom payloads, each carrying raw bytes with a byte-array codec.
 */
public final class RawPayloads {
    private RawPayloads() {}

    /**
     * Registers the payload types for the play phase.
     */
    public static void register() {
        // Hello is registered in both directions, Preview only clientbound, and Action only
        // serverbound.
        PayloadTypeRegistry.clientboundPlay().register(Hello.TYPE, Hello.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Hello.TYPE, Hello.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Preview.TYPE, Preview.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Action.TYPE, Action.CODEC);
    }

    /**
     * Builds a type under the protocol namespace with the given path. The type parameter is
     * inferred from the field it is assigned to.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> channel(String path) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(Protocol.NAMESPACE, path));
    }

    private static <T extends CustomPacketPayload> StreamCodec<ByteBuf, T> codec(
        Function<byte[], T> wrap,
        Function<T, byte[]> unwrap
    ) {
        // The encoder writes the payload's bytes as they are, with no length prefix, so the
        // decoder can only end at the buffer's end.
        return CustomPacketPayload.codec(
            (payload, buf) -> buf.writeBytes(unwrap.apply(payload)),
            buf -> {
                // Takes every readable byte because the body carries no length of its own. An
                // empty body yields a zero-length array.
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return wrap.apply(data);
            }
        );
    }

    /** Sent in both directions. */
    public record Hello(byte[] data) implements CustomPacketPayload {
        /** The payload type. */
        public static final Type<Hello> TYPE = channel(Protocol.CHANNEL_HELLO);
        /** The raw byte-array codec. */
        public static final StreamCodec<ByteBuf, Hello> CODEC = codec(Hello::new, Hello::data);

        /**
         * Returns the shared static type so the registry can match this payload to its codec.
         */
        @Override
        public Type<Hello> type() {
            return TYPE;
        }
    }

    /** Server-to-client: the preview data. */
    public record Preview(byte[] data) implements CustomPacketPayload {
        /** The payload type. */
        public static final Type<Preview> TYPE = channel(Protocol.CHANNEL_PREVIEW);
        /** The raw byte-array codec. */
        public static final StreamCodec<ByteBuf, Preview> CODEC = codec(Preview::new, Preview::data);

        @Override
        public Type<Preview> type() {
            return TYPE;
        }
    }

    /** Client-to-server actions. */
    public record Action(byte[] data) implements CustomPacketPayload {
        /** The payload type. */
        public static final Type<Action> TYPE = channel(Protocol.CHANNEL_ACTION);
        /** The raw byte-array codec. */
        public static final StreamCodec<ByteBuf, Action> CODEC = codec(Action::new, Action::data);

        @Override
        public Type<Action> type() {
            return TYPE;
        }
    }
}
