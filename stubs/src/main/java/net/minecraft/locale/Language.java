// Stand-in for the host (Minecraft): translations read from the mods' assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Language {
    /** The namespaces whose lang files are read; the loader adds each loaded mod's id. */
    public static final Set<String> NAMESPACES = new LinkedHashSet<>(List.of("minecraft"));
    private static Language instance;
    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = load("en_us");
        }
        return instance;
    }

    /** Reads assets/&lt;namespace&gt;/lang/&lt;code&gt;.json on the class path for each code; a later file wins on a shared key. */
    public static Language load(String... codes) {
        Map<String, String> translations = new HashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (String code : codes) for (String namespace : NAMESPACES) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/" + code + ".json"))) {
                    try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        // Minecraft turns %d and %f format specifiers in each value into %s when
                        // it loads them; this stub keeps the strings as written.
                        json.entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Language(translations);
    }

    public static synchronized void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }
}
