/*
 * Checks the rules under the screens: TaskService.verifyAnswer on many spellings of an answer,
 * that each built-in task's stored answer solves its question, how MathCurriculum picks the
 * language and clamps grades, and how TaskScheduler.resetTimer bounds the interval. The built-in
 * check rebuilds each answer from the numbers in the question. It picks a formula by the phrases
 * the question contains. Tests set the shared ModConfig directly and call static methods.
 */
package dev.quaberex.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.math.FallbackTaskGenerator;
import dev.quaberex.sm.math.MathCurriculum;
import dev.quaberex.sm.math.TaskData;
import dev.quaberex.sm.scheduler.TaskScheduler;
import dev.quaberex.sm.service.TaskService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: answer checks, built-in tasks, grades and language, the timer. */
class RulesTest {
    private static boolean accepted(String answer, List<String> acceptable, String input) {
        // Builds a grade-5 task with the given answer and acceptable list, and waits for the
        // verdict with join.
        return TaskService.verifyAnswer(new TaskData("Mathematics", 5, "", "?", answer, acceptable, ""), input).join();
    }

    @Test
    void verifyAnswerComparesTextAcceptableAnswersAndNumbers() {
        // Surrounding spaces and case are ignored, and a Cyrillic letter that looks like X is
        // accepted for x.
        assertTrue(accepted("x=3", List.of(), " Х = 3 "));
        assertTrue(accepted("2.5", List.of(), "2,5"));
        assertTrue(accepted("5/2", List.of("two and a half"), "Two and a half"));
        // Fractions and decimals are compared by value: 3/4 equals 0.75.
        assertTrue(accepted("3/4", List.of(), "0.75"));
        // 1/3 differs from 0.3333 by about 0.00003 and from 0.333 by about 0.0003, so the
        // tolerance lies between those two.
        assertTrue(accepted("1/3", List.of(), "0.3333"));
        assertFalse(accepted("1/3", List.of(), "0.333"));
        assertFalse(accepted("4", List.of(), "5"));
        // "1/2/3" is not taken as (1/2)/3 = 1/6.
        assertFalse(accepted("1/2/3", List.of(), "1/6"));
    }

    @Test
    void everyBuiltInTaskIsSolvedByItsStoredAnswer() {
        // EN so that the English phrases matched below, such as "Reduce" and "sum of roots",
        // appear.
        ModConfig.get().language = "EN";
        for (int grade = 1; grade <= 11; grade++) {
            for (int i = 0; i < 40; i++) {
                TaskData task = FallbackTaskGenerator.generate(grade);
                String q = task.getQuestion();
                List<Integer> n = numbers(q);
                double answer = value(task.getAnswer());
                double expected;
                // Each branch solves one question form from the positions of its numbers. For
                // example, a question with "x * " and numbers [4, 12] expects 12 / 4 = 3.
                if (q.contains("x * ")) expected = (double) n.get(1) / n.get(0);
                else if (q.contains("x - ")) expected = (double) (n.get(2) + n.get(1)) / n.get(0);
                else if (q.contains("sum of roots")) expected = n.get(0);
                else if (q.contains("a_1")) expected = n.get(0) + 4 * n.get(1);
                else if (q.contains("log_")) expected = Math.log(n.get(1)) / Math.log(n.get(0));
                else if (q.contains("Reduce")) {
                    // Besides having the right value, a reduced fraction must be in lowest terms,
                    // so 6/8 must be stored as 3/4.
                    expected = (double) n.get(0) / n.get(1);
                    String[] parts = task.getAnswer().split("/");
                    assertEquals(1, gcd(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])), q + " -> " + task.getAnswer());
                }
                else if (q.contains("frac")) expected = (double) (n.get(0) + n.get(2)) / n.get(1);
                else if (q.contains("+")) expected = n.get(0) + n.get(1);
                else if (q.contains("-")) expected = n.get(0) - n.get(1);
                else expected = n.get(0) * n.get(1);
                // A 1e-9 tolerance absorbs the rounding of doubles from division and logarithms.
                assertEquals(expected, answer, 1e-9, q + " -> " + task.getAnswer());
                assertFalse(q.contains("\\log"), q);
            }
        }
    }

    private static List<Integer> numbers(String text) {
        List<Integer> found = new ArrayList<>();
        // "x^2" is flattened first so its exponent is not read. The lookbehind skips a digit right
        // after _ or ^, and a leading minus is kept, so "a_1 = -3, d = 2" gives [-3, 2].
        Matcher m = Pattern.compile("-?(?<![_\\^])\\d+").matcher(text.replace("x^2", "x"));
        while (m.find()) found.add(Integer.parseInt(m.group()));
        return found;
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /**
     * An "a/b" answer becomes a quotient, anything else a plain number, so "3/4" gives 0.75.
     */
    private static double value(String answer) {
        String[] parts = answer.split("/");
        return parts.length == 2 ? Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]) : Double.parseDouble(answer);
    }

    @Test
    void languageFollowsTheConfigFirstThenTheGame() {
        // Creating a Minecraft with a language code sets the game language that AUTO follows in
        // the checks below.
        new Minecraft("ru_ru");
        ModConfig config = ModConfig.get();
        // Lowercase "en" still selects English, so the config value is matched without regard to
        // case.
        config.language = "en";
        assertFalse(MathCurriculum.isRussian());
        config.language = "AUTO";
        assertTrue(MathCurriculum.isRussian());
        // Even grade 12 yields a topic list, and its first topic is in Russian.
        assertTrue(MathCurriculum.getTopics(12).get(0).startsWith("Положительные"));
        new Minecraft("en_us");
        config.language = "RU";
        // An explicit RU setting wins over an English game.
        assertTrue(MathCurriculum.isRussian());
    }

    @Test
    void gradesAreClampedIntoOneToEleven() {
        for (int i = 0; i < 30; i++) {
            // Reversed bounds 9 and 3 give 9, bounds above 11 give 11, and a lower bound of 0 is
            // raised to 1.
            assertEquals(9, MathCurriculum.getRandomGrade(9, 3));
            assertEquals(11, MathCurriculum.getRandomGrade(15, 20));
            int grade = MathCurriculum.getRandomGrade(0, 2);
            assertTrue(grade == 1 || grade == 2);
        }
    }

    @Test
    void timerIntervalIsAtLeastOneMinuteAndMaxNotBelowMin() {
        ModConfig config = ModConfig.get();
        config.minIntervalMinutes = 0;
        config.maxIntervalMinutes = 0;
        TaskScheduler.resetTimer();
        // Zero minutes becomes the one-minute floor of 60 s.
        assertEquals(60, TaskScheduler.getSecondsRemaining());
        config.minIntervalMinutes = 3;
        config.maxIntervalMinutes = 2;
        TaskScheduler.resetTimer();
        // With min 3 above max 2 the interval is exactly 3 minutes, 180 s.
        assertEquals(180, TaskScheduler.getSecondsRemaining());
    }
}
