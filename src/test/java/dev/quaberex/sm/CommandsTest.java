/*
 * Boots an English game once for the class with no config file, then drives the /schoolmoment
 * subcommands through Game.run. It checks chat output, the open screen, the config file and the
 * scheduler timer. The startup output and the first config file are captured once in boot. That
 * way the start test sees the file as the default save wrote it, even though later tests rewrite
 * it. All tests share one ModConfig, one timer and one file.
 */
package dev.quaberex.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.gui.ModConfigScreen;
import dev.quaberex.sm.gui.SchoolTaskScreen;
import dev.quaberex.sm.scheduler.TaskScheduler;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Start and the /schoolmoment subcommands, as typed in chat. */
class CommandsTest {
    private static String bootOutput;
    private static JsonObject bootConfig;

    @BeforeAll
    static void boot() throws Exception {
        // A null config means no file exists yet, so loading writes the defaults; boot returns
        // only what was printed during startup.
        bootOutput = Game.boot("en_us", null);
        bootConfig = JsonParser.parseString(Game.configFile()).getAsJsonObject();
    }

    @BeforeEach
    void noScreen() {
        // Closing any open screen keeps a screen left by one test from taking the next test's
        // input.
        Game.client.gui.setScreen(null);
    }

    @Test
    void startRunsTheEntrypointsWritesDefaultsAndStartsTheTimer() {
        assertTrue(bootOutput.contains("[School Moment] Initialized successfully!"));
        assertTrue(bootConfig.get("enabled").getAsBoolean());
        assertEquals(5, bootConfig.get("minIntervalMinutes").getAsInt());
        assertEquals(10, bootConfig.get("maxIntervalMinutes").getAsInt());
        assertEquals("openai/gpt-oss-120b", bootConfig.get("model").getAsString());
        assertEquals("", bootConfig.get("apiKey").getAsString());

        int before = TaskScheduler.getSecondsRemaining();
        // Right after start the timer is drawn from the default 5 to 10 minutes, that is 300 to
        // 600 s, with one second of slack below 300.
        assertTrue(before >= 5 * 60 - 1 && before <= 10 * 60, "timer " + before);
        Game.run("tick 39");
        // "tick 39" plus the tick Game.run adds after each line makes 40 ticks, which the timer
        // counts as 2 seconds.
        assertEquals(before - 2, TaskScheduler.getSecondsRemaining());
    }

    @Test
    void configOpensTheConfigScreen() {
        Game.run("/schoolmoment config");
        assertInstanceOf(ModConfigScreen.class, Game.screen());
    }

    @Test
    void testSendsLoadingAndOpensATaskCardFromTheFallbackWithoutKey() {
        // No key is configured, so the card's task comes from the built-in generator; the grade
        // line it shows must match one of the grades listed in the regex.
        String out = Game.run("/schoolmoment test");
        assertTrue(out.contains("[CHAT] Preparing a task..."));
        assertInstanceOf(SchoolTaskScreen.class, Game.screen());
        assertTrue(Game.look().matches("(?s).*GRADE (2|3|5|6|7|8|9|10)\\n.*"));
    }

    @Test
    void nextReportsMinutesAndSecondsOfTheTimer() {
        int seconds = TaskScheduler.getSecondsRemaining();
        String out = Game.run("/schoolmoment next");
        // The expected text is built from the seconds read just before; for example 437 s gives "7
        // min 17 s".
        assertTrue(out.contains("[CHAT] Next task in " + seconds / 60 + " min " + seconds % 60 + " s"), out);
    }

    @Test
    void reloadAppliesAnEditOfTheFile() throws Exception {
        // With min and max both set to 1 the reloaded timer has a fixed one-minute length, read
        // back here as 59.
        Files.writeString(Game.dir.resolve("config/school_moment.json"), Game.configFile().replaceAll("\"maxIntervalMinutes\": \\d+", "\"maxIntervalMinutes\": 1").replaceAll("\"minIntervalMinutes\": \\d+", "\"minIntervalMinutes\": 1"));
        String out = Game.run("/schoolmoment reload");
        assertTrue(out.contains("[CHAT] School Moment config reloaded"));
        assertEquals(1, ModConfig.get().maxIntervalMinutes);
        assertEquals(59, TaskScheduler.getSecondsRemaining());

        // With a broken file, load logs a warning, keeps the defaults (max 10) and leaves the file
        // as it is, which the last assertion checks.
        Files.writeString(Game.dir.resolve("config/school_moment.json"), "{ broken");
        Game.run("/schoolmoment reload");
        assertEquals(10, ModConfig.get().maxIntervalMinutes);
        assertEquals("{ broken", Game.configFile());
    }

    @Test
    void gradesStoresTheRangeInOrderAndRefusesZero() throws Exception {
        // Arguments given high first are stored in order: 9 3 becomes min 3 and max 9, and the
        // file is saved.
        assertTrue(Game.run("/schoolmoment grades 9 3").contains("[CHAT] Grades set: 3 to 9"));
        JsonObject file = JsonParser.parseString(Game.configFile()).getAsJsonObject();
        assertEquals(3, file.get("minGrade").getAsInt());
        assertEquals(9, file.get("maxGrade").getAsInt());

        // 0 fails the argument's lower bound of 1 before the command body runs, so neither the
        // in-memory config nor the file changes.
        String out = Game.run("/schoolmoment grades 0 5");
        assertTrue(out.contains("[CHAT] Integer must not be less than 1, found 0"), out);
        assertFalse(out.contains("Grades set"));
        assertEquals(3, ModConfig.get().minGrade);
        assertTrue(Game.configFile().contains("\"minGrade\": 3"));
    }
}
