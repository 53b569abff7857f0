// Stand-in for Minecraft's MutableComponent. Translatable keys are looked up in each mod's
// assets/<id>/lang/en_us.json on the classpath; an unknown key stands as itself.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class MutableComponent implements Component {
	private static Map<String, String> language;

	private final String text;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private Integer color;

	MutableComponent(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String sibling) {
		return append(Component.literal(sibling));
	}

	public MutableComponent withColor(int rgb) {
		color = rgb;
		return this;
	}

	/** Host side: the colour set on this component, or null. */
	public Integer color() {
		return color;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	@Override
	public String getString() {
		final StringBuilder out = new StringBuilder(key == null ? text : translate());
		siblings.forEach(sibling -> out.append(sibling.getString()));
		return out.toString();
	}

	private String translate() {
		final String pattern = language().get(key);
		if (pattern == null) {
			return key;
		}
		final Object[] plain = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			plain[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
		}
		try {
			return String.format(pattern, plain);
		} catch (IllegalFormatException e) {
			return pattern;
		}
	}

	/** Every loaded mod's English language file. */
	private static synchronized Map<String, String> language() {
		// The map is loaded once and kept in this stub, whereas Minecraft rebuilds its Language on
		// every resource reload or language change.
		if (language == null) {
			language = new HashMap<>();
			for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
				final InputStream lang = MutableComponent.class.getClassLoader()
						.getResourceAsStream("assets/" + mod.getMetadata().getId() + "/lang/en_us.json");
				if (lang == null) {
					continue;
				}
				try (Reader reader = new InputStreamReader(lang, StandardCharsets.UTF_8)) {
					JsonParser.parseReader(reader).getAsJsonObject().entrySet()
							.forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		return language;
	}
}
