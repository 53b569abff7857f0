// Stand-in for Fabric Loader's ModMetadata: what a fabric.mod.json says of its mod.
package net.fabricmc.loader.api.metadata;

import java.util.List;
import java.util.function.Function;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, Version getVersion, Function<String, List<String>> entrypoints) {
	/** The entrypoint class names under one key. */
	public List<String> getEntrypoints(String key) {
		return entrypoints.apply(key);
	}
}
