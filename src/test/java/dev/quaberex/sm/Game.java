package dev.quaberex.sm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

/**
 * Boots the stand-in client with the mod once per test JVM (Surefire forks one a class) and drives
 * it as the launcher does: one input line, then one client tick. Everything printed is recorded.
 */
final class Game {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Path dir;
    static Minecraft client;

    static {
        PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                OUT.write(b);
                original.write(b);
            }
        }, true, StandardCharsets.UTF_8));
    }

    /** Boots in a fresh game folder, with the given config file written first when not null. */
    static String boot(String lang, String configJson) throws Exception {
        int mark = OUT.size();
        dir = Files.createTempDirectory("school_moment");
        if (configJson != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/school_moment.json"), configJson);
        }
        client = Main.boot(lang, dir);
        return since(mark);
    }

    /** Carries out each line with a tick after it, and returns what was printed meanwhile. */
    static String run(String... lines) {
        int mark = OUT.size();
        for (String line : lines) {
            Main.run(line);
            Main.tick(1);
        }
        return since(mark);
    }

    static String look() {
        return run("look");
    }

    static Screen screen() {
        return client.gui.screen();
    }

    /** Ticks until the condition holds, as the client loop does in real time, for async answers. */
    static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Main.tick(1);
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static String configFile() throws IOException {
        return Files.readString(dir.resolve("config/school_moment.json"));
    }

    private static String since(int mark) {
        byte[] all = OUT.toByteArray();
        return new String(all, mark, all.length - mark, StandardCharsets.UTF_8);
    }
}
