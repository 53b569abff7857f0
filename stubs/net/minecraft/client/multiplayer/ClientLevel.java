// Stand-in for Minecraft's ClientLevel: the host's current level; the mod only passes it on.
package net.minecraft.client.multiplayer;

public final class ClientLevel {
}
