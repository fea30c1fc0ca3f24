/*
 * Boots an English game once and drives screens as a player does through Game.run lines such as
 * esc, click, type, enter and tick. It checks the text from look, the open screen and the shared
 * ModConfig. Before each test any screen is closed and preventClose is turned off, because several
 * tests open a SchoolTaskScreen directly and one sets preventClose. The last two tests render
 * cards with LaTeX-style question text and check glyph positions and replaced symbols.
 */
package dev.quaberex.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.gui.ModConfigScreen;
import dev.quaberex.sm.gui.SchoolTaskScreen;
import dev.quaberex.sm.math.TaskData;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The pause button, the config screen and the task card, driven as a player does. */
class ScreensTest {
    /**
     * With the answer 5/8, typing 5 first gives a wrong answer, and appending /8 later makes it
     * right.
     */
    private static final TaskData TASK = new TaskData("Mathematics", 5, "Fractions", "Calculate: 1/2 + 1/8",
            "5/8", List.of(), "1/2 + 1/8 = 5/8");

    @BeforeAll
    static void boot() throws Exception {
        Game.boot("en_us", null);
    }

    @BeforeEach
    void reset() {
        Game.client.gui.setScreen(null);
        // Turned off again because escIsBlockedByPreventCloseUntilSolved turns it on in the shared
        // config.
        ModConfig.get().preventClose = false;
    }

    @Test
    void pauseScreenGetsTheButtonThatOpensATaskCard() {
        Game.run("esc");
        assertInstanceOf(PauseScreen.class, Game.screen());
        // The pause screen gains a button labelled 🎓.
        assertTrue(Game.look().contains("[🎓] (School task now)"));
        Game.run("click 🎓");
        assertInstanceOf(SchoolTaskScreen.class, Game.screen());
    }

    @Test
    void modMenuOpensTheConfigScreenOverItsParentAndCancelReturns() {
        Game.run("esc");
        Screen pause = Game.screen();
        Game.run("modmenu");
        assertInstanceOf(ModConfigScreen.class, Game.screen());
        Game.run("click Cancel");
        // Cancel returns to the same pause screen instance that was open, not to a new one.
        assertSame(pause, Game.screen());
    }

    @Test
    void configScreenCyclesTypesAKeyAndSaves() throws Exception {
        ModConfig config = ModConfig.get();
        // With min and max equal, one click raising Min grade from 5 to 6 also lifts Max grade to
        // 6. Likewise one Min interval click moves both bounds from 20 to 30.
        config.minGrade = 5;
        config.maxGrade = 5;
        config.minIntervalMinutes = 20;
        config.maxIntervalMinutes = 20;
        // The text typed after clicking the API key goes into that field.
        Game.run("/schoolmoment config", "click Min grade", "click Min interval", "click API key", "type gsk_abc");
        String look = Game.look();
        assertTrue(look.contains("[Min grade: 6]  [Max grade: 6]"), look);
        assertTrue(look.contains("[Min interval: 30 min]  [Max interval: 30 min]"), look);
        assertTrue(look.contains("{gsk_abc}"), look);

        // Save closes the screen and writes the file.
        Game.run("click Save");
        assertEquals(null, Game.screen());
        JsonObject file = JsonParser.parseString(Game.configFile()).getAsJsonObject();
        assertEquals(6, file.get("maxGrade").getAsInt());
        assertEquals(30, file.get("minIntervalMinutes").getAsInt());
        assertEquals("gsk_abc", file.get("apiKey").getAsString());
        // The key is cleared in memory so later tests in this class run without a key.
        config.apiKey = "";
    }

    @Test
    void configCyclesWrapAndKeepMinBelowMax() {
        ModConfig config = ModConfig.get();
        config.minGrade = 4;
        config.maxGrade = 11;
        config.minIntervalMinutes = 30;
        config.maxIntervalMinutes = 60;
        // Max grade wraps from 11 to 1 and pulls Min grade down from 4 to 1. Min interval wraps
        // from 30 to 1, and one Max interval click moves 60 to 3.
        Game.run("/schoolmoment config", "click Max grade", "click Min interval", "click Max interval");
        assertEquals(1, config.maxGrade);
        assertEquals(1, config.minGrade);
        assertEquals(1, config.minIntervalMinutes);
        assertEquals(3, config.maxIntervalMinutes);
        // From AUTO, two Language clicks reach EN and a third returns to AUTO; one Tasks click
        // turns tasks off.
        Game.run("click Language", "click Language", "click Tasks");
        assertEquals("EN", config.language);
        assertFalse(config.enabled);
        Game.run("click Language", "click Tasks");
        assertEquals("AUTO", config.language);
    }

    @Test
    void taskCardRefusesEmptyAndWrongAnswersThenSolvesAndClosesItself() {
        Game.client.gui.setScreen(new SchoolTaskScreen(TASK));
        // Enter on an empty field shows a hint instead of checking.
        assertTrue(Game.run("enter", "look").contains("Type an answer first"));
        String wrong = Game.run("type 5", "enter", "look");
        // A wrong answer plays a bass note and keeps the card open.
        assertTrue(wrong.contains("Wrong, try again") && wrong.contains("[SOUND] minecraft:block.note_block.bass"), wrong);

        // Typing appends, so the field now reads 5/8.
        String right = Game.run("type /8", "click Check", "look");
        assertTrue(right.contains("Correct!") && right.contains("[SOUND] minecraft:entity.player.levelup"), right);
        // Once solved, the card shows the answer, a Continue button and the solution, and the
        // Check button is gone.
        assertTrue(right.contains("{5/8}") && right.contains("[Continue]") && !right.contains("[Check]") && right.contains("Solution:"), right);
        Game.run("type 9");
        // After solving, typed text no longer changes the field.
        assertTrue(Game.look().contains("{5/8}"));
        // Counting one tick per line after solving, 89 ticks leave the card open, and the empty
        // line adds the 90th tick, which closes it.
        Game.run("tick 84"); // with the lines above, 89 ticks since the answer
        assertInstanceOf(SchoolTaskScreen.class, Game.screen());
        Game.run("");
        assertEquals(null, Game.screen());
    }

    @Test
    void escIsBlockedByPreventCloseUntilSolved() {
        ModConfig.get().preventClose = true;
        Game.client.gui.setScreen(new SchoolTaskScreen(TASK));
        Game.run("esc");
        assertInstanceOf(SchoolTaskScreen.class, Game.screen());
        // While preventClose is set, esc does nothing until the card is solved; 0.625, the decimal
        // form of 5/8, solves it, and esc then closes the card.
        Game.run("type 0.625", "enter", "esc");
        assertEquals(null, Game.screen());
    }

    @Test
    void fractionsStackAndLongTextWrapsWithinTheCard() {
        // The question mixes \frac, a plain a/b fraction and enough words to need wrapping.
        String question = "Compute \\frac{3}{4} + 1/2 and then write down the whole result as one fraction in its lowest terms please";
        Game.client.gui.setScreen(new SchoolTaskScreen(new TaskData("Mathematics", 5, "", question, "5/4", List.of(), "")));
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Renders into a recording graphics object whose drawn() lists each text run with its
        // position.
        Game.screen().extractRenderState(graphics, 0, 0, 0);
        List<Drawn> drawn = graphics.drawn();
        Drawn compute = find(drawn, "Compute");
        Drawn three = find(drawn, "3");
        Drawn four = find(drawn, "4");
        // \frac{3}{4} is stacked: the 3 sits above the Compute line and the 4 below it, at the
        // same x and to the right of Compute.
        assertTrue(three.y() < compute.y() && four.y() > compute.y() && three.x() == four.x() && three.x() > compute.x());
        // The plain 1/2 is stacked too, with the 2 lower than the 1.
        assertTrue(find(drawn, "2").y() > find(drawn, "1").y());
        Drawn please = find(drawn, "please");
        assertTrue(please.y() > compute.y());
        // The 420-wide card is centred on a 427-wide screen, so its left edge is (427 - 420) / 2 =
        // 3. Counting 6 px per character, every run must end inside the card.
        int cardLeft = (427 - 420) / 2;
        assertTrue(drawn.stream().allMatch(d -> d.x() >= cardLeft && d.x() + 6 * d.text().length() <= cardLeft + 420));
    }

    @Test
    void comparisonsAndSizedBracketsLeaveNoStrayLetters() {
        String question = "Solve: \\left(x + 1\\right) \\leq 5, x \\geq 0, x \\le 9";
        Game.client.gui.setScreen(new SchoolTaskScreen(new TaskData("Algebra", 7, "", question, "4", List.of(), "")));
        String look = Game.look();
        // \left( and \right) become plain brackets, and \leq, \geq and \le become ≤ and ≥ with no
        // letters left over.
        assertTrue(look.contains("Solve: (x + 1) ≤ 5, x ≥ 0, x ≤ 9"), look);
    }

    private static Drawn find(List<Drawn> drawn, String text) {
        // A failed lookup names the missing text and lists everything drawn.
        return drawn.stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " in " + drawn));
    }
}
