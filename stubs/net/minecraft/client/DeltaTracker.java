// Stand-in for Minecraft's DeltaTracker: only passed to HUD elements, never called.
package net.minecraft.client;

public final class DeltaTracker {
}
