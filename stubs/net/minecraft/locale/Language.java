// Stand-in for the game's Language table, for the stand-in client host: not the real game.
// en_us first, the selected language over it, from each mod's assets/<id>/lang/ and the game's own keys.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Language {
    /**
     * Only gui.cancel is built in, in two languages, whereas the game loads all its own keys from
     * its assets/minecraft/lang files.
     */
    private static final Map<String, Map<String, String>> GAME = Map.of(
            "en_us", Map.of("gui.cancel", "Cancel"),
            "ru_ru", Map.of("gui.cancel", "Отмена"));
    private static Language instance = new Language(Map.of());

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void load(String code, List<String> namespaces) {
        Map<String, String> table = new HashMap<>();
        for (String lang : List.of("en_us", code)) {
            table.putAll(GAME.getOrDefault(lang, Map.of()));
            for (String namespace : namespaces) {
                String path = "assets/" + namespace + "/lang/" + lang + ".json";
                try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
                    if (in != null) {
                        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                        table.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        instance = new Language(table);
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
