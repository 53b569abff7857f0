package de.jalbezo.wands.preview.protocol;

/**
 * Messages of the {@code wands_preview:hello} channel, used for version negotiation.
 */
public sealed interface HelloMessage {
    /**
     * Client → server. {@code maxEntries} is the largest preview the client accepts.
     */
    record ClientHello(int protocolVersion, String modVersion, int maxEntries) implements HelloMessage {}

    /**
     * Server → client: preview enabled. {@code protocolVersion} is the version both sides will
     * speak; {@code maxEntries} is the entry cap; {@code minAimIntervalMs} suggests the client's
     * aim-send debounce.
     */
    record Enable(int protocolVersion, int maxEntries, int minAimIntervalMs) implements HelloMessage {}

    /** Server → client: preview disabled for this connection. */
    record Reject(int serverProtocolVersion, String reason) implements HelloMessage {}
}
