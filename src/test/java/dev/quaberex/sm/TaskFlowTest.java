/*
 * Runs the mod through the Game harness against a local HTTP server from GroqStandIn, whose chat
 * completions URL reaches the mod through the school_moment.api_url system property. Game.boot
 * starts the client once, with an API key, a grade range of 9 to 9 and English tasks. Before each
 * test the screen is cleared and the property restored, and after each test ModConfig.load() runs
 * again. Tests send input with Game.run, wait for asynchronous work with Game.tickUntil, and read
 * the result with Game.look and Game.screen.
 */
package dev.quaberex.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.gui.SchoolTaskScreen;
import dev.quaberex.sm.math.TaskData;
import dev.quaberex.sm.scheduler.TaskScheduler;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.GroqStandIn;

/** Timed tasks, tasks and answer checks from the AI (the Groq stand-in), and the task language. */
class TaskFlowTest {
    private static String url;

    @BeforeAll
    static void boot() throws Exception {
        // Port 0 lets the system pick a free port, which the URL then reads back.
        HttpServer groq = GroqStandIn.start(0);
        url = "http://127.0.0.1:" + groq.getAddress().getPort() + "/openai/v1/chat/completions";
        System.setProperty("school_moment.api_url", url);
        Game.boot("en_us", "{\"apiKey\": \"test-key\", \"minGrade\": 9, \"maxGrade\": 9, \"language\": \"EN\"}");
    }

    @BeforeEach
    void reset() {
        Game.client.gui.setScreen(null);
        // Restored each time because the answer test points the URL at port 1.
        System.setProperty("school_moment.api_url", url);
    }

    @AfterEach
    void restoreConfig() {
        ModConfig.load();
    }

    @Test
    void countdownOpensACardOnlyWithNoScreenOpenAndTheModEnabled() {
        ModConfig config = ModConfig.get();
        // Without a key the task is at hand when the timer fires, whether or not the AI task
        // prefetched at start has come back yet.
        config.apiKey = "";
        config.minIntervalMinutes = 1;
        config.maxIntervalMinutes = 1;
        TaskScheduler.resetTimer();

        // Neither the 600 ticks after esc nor the 600 with the mod off move the countdown from 60.
        Game.run("esc", "tick 600");
        assertEquals(60, TaskScheduler.getSecondsRemaining());
        config.enabled = false;
        Game.run("esc", "tick 600");
        assertEquals(60, TaskScheduler.getSecondsRemaining());
        config.enabled = true;
        // After 1199 ticks the screen is still empty; within the next 40 the card opens once and
        // the countdown is back at 60.
        Game.run("tick 1199");
        assertEquals(null, Game.screen());
        String out = Game.run("tick 40");
        assertInstanceOf(SchoolTaskScreen.class, Game.screen());
        // With limit -1 the trailing empty pieces are kept, so k occurrences always give k + 1
        // pieces, even when the output ends in a match.
        assertEquals(1, out.split("\\[SCREEN] SchoolTaskScreen", -1).length - 1);
        assertEquals(60, TaskScheduler.getSecondsRemaining());
    }

    @Test
    void withAKeyTheTaskComesFromTheAi() throws Exception {
        Game.run("/schoolmoment test");
        // The task arrives asynchronously, so the test ticks until a screen opens.
        Game.tickUntil(() -> Game.screen() != null);
        String look = Game.look();
        // The built-in grade 9 task is a progression; the stand-in's is a sum, difference or product.
        assertTrue(look.contains("GRADE 9") && look.matches("(?s).*Calculate: \\d+ [-+*] \\d+.*"), look);
    }

    @Test
    void anAnswerTheLocalCheckRefusesIsAcceptedByTheAiAndAFailedCheckShowsTheError() throws Exception {
        Game.client.gui.setScreen(new SchoolTaskScreen(new TaskData("Algebra", 7, "", "Solve: 2x = 8", "4", List.of(), "x = 4")));
        Game.run("type x = 4", "enter");
        Game.tickUntil(() -> Game.look().contains("Correct!"));

        Game.client.gui.setScreen(new SchoolTaskScreen(new TaskData("Algebra", 7, "", "Solve: 2x = 8", "4", List.of(), "x = 4")));
        // Port 1 makes the remote check fail, so the error message shows instead of a verdict.
        System.setProperty("school_moment.api_url", "http://127.0.0.1:1/openai/v1/chat/completions");
        Game.run("type x = 5", "enter");
        Game.tickUntil(() -> Game.look().contains("Could not check the answer"));
    }

    @Test
    void configLanguagePicksTheTaskLanguage() throws Exception {
        ModConfig.get().language = "RU";
        Game.run("/schoolmoment test");
        Game.tickUntil(() -> Game.screen() != null);
        assertTrue(Game.look().contains("Вычислите:"));
        // Closing the Russian card first keeps the next tickUntil from returning on it.
        Game.run("esc");
        ModConfig.get().language = "EN";
        Game.run("/schoolmoment test");
        Game.tickUntil(() -> Game.screen() != null);
        assertTrue(Game.look().contains("Calculate:"));
    }
}
