// Stand-in for Minecraft's ClientPacketListener: only passed along to listeners, never called.
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {
}
