package dev.quaberex.sm.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings of the mod, kept as config/school_moment.json. Callers read and write the public fields
 * of get() and call save() to keep them.
 */
public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("SchoolMoment");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final String DEFAULT_MODEL = "openai/gpt-oss-120b";
    private static ModConfig instance = new ModConfig();

    public boolean enabled = true;
    // "AUTO", "RU" or "EN"
    public String language = "AUTO";
    public int minGrade = 1;
    public int maxGrade = 11;
    public int minIntervalMinutes = 5;
    public int maxIntervalMinutes = 10;
    public boolean preventClose = false;
    public boolean soundEffects = true;
    public String apiKey = "";
    public String model = DEFAULT_MODEL;

    public static ModConfig get() {
        return instance;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("school_moment.json");
    }

    /**
     * Reads the file into a fresh instance. A missing file is written with the defaults; a broken
     * one is left alone and the defaults apply.
     */
    public static void load() {
        Path file = file();
        instance = new ModConfig();
        if (!Files.exists(file)) {
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
            if (loaded != null) {
                instance = loaded;
            }
        } catch (Exception e) {
            LOGGER.warn("Could not read {}, using the defaults: {}", file, e.toString());
        }
    }

    public static void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(instance));
        } catch (IOException e) {
            LOGGER.warn("Could not write {}: {}", file, e.toString());
        }
    }
}
