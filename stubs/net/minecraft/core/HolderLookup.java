// Stand-in for Minecraft's HolderLookup: finds a registered value by name.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface HolderLookup<T> {
	Optional<T> get(Identifier id);
}
