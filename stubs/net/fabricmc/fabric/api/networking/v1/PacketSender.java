// Stand-in for Fabric API's PacketSender: only passed along to listeners, never called.
package net.fabricmc.fabric.api.networking.v1;

public final class PacketSender {
}
