// Stand-in for Fabric API's ClientLevelEvents: the host fires AFTER_CLIENT_LEVEL_CHANGE on a new level.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientLevelEvents {
	public static final Event<AfterClientLevelChange> AFTER_CLIENT_LEVEL_CHANGE = new Event<>(
			listeners -> (client, level) -> listeners.forEach(listener -> listener.afterLevelChange(client, level)));

	private ClientLevelEvents() {}

	public interface AfterClientLevelChange {
		void afterLevelChange(Minecraft client, ClientLevel level);
	}
}
