// Stand-in for Fabric API's KeyMappingHelper: keeps the registered bindings.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

	private KeyMappingHelper() {}

	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		MAPPINGS.add(mapping);
		return mapping;
	}

	/** Host side: the bindings in registration order. */
	public static List<KeyMapping> mappings() {
		return List.copyOf(MAPPINGS);
	}
}
