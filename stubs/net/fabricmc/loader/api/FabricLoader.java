// Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the classpath.
// The game directory is run/, or the system property fabric.gameDir.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private List<ModContainer> mods;

	private FabricLoader() {}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		return Path.of(System.getProperty("fabric.gameDir", "run")).resolve("config");
	}

	public Optional<ModContainer> getModContainer(String id) {
		return getAllMods().stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
	}

	/** Creates each entrypoint class that the mods name under this key. */
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		final List<T> entrypoints = new ArrayList<>();
		for (ModContainer mod : getAllMods()) {
			for (String className : mod.getMetadata().getEntrypoints(key)) {
				try {
					// Only a class name with a no-argument constructor works in this stub; Fabric
					// Loader also takes field and method references and wraps failures in its own
					// EntrypointException.
					entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot create entrypoint " + className, e);
				}
			}
		}
		return entrypoints;
	}

	/** Every mod with a fabric.mod.json on the classpath. */
	public List<ModContainer> getAllMods() {
		if (mods == null) {
			mods = new ArrayList<>();
			try {
				// Only fabric.mod.json files on the class path count here, whereas Fabric Loader
				// also lists built-in mods such as minecraft and java.
				for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
					try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						mods.add(new ModContainer(read(JsonParser.parseReader(reader).getAsJsonObject())));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return mods;
	}

	private static ModMetadata read(JsonObject json) {
		final JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
		return new ModMetadata(json.get("id").getAsString(), new Version(json.get("version").getAsString()),
				key -> entrypoints.has(key)
						? entrypoints.getAsJsonArray(key).asList().stream().map(JsonElement::getAsString).toList()
						: List.of());
	}
}
