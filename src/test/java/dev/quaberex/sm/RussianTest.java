/*
 * Boots a game in Russian and runs one chain of inputs through the chat reply, the config screen,
 * the pause button and a task card. It then checks the whole output for Russian text and for any
 * text.school_moment translation key left untranslated.
 */
package dev.quaberex.sm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Started with --lang ru_ru, the mod speaks Russian everywhere, with no raw key left. */
class RussianTest {
    @Test
    void russianGameLanguageGivesRussianTextAndTasks() throws Exception {
        Game.boot("ru_ru", null);
        // Cancel on the config screen leaves no screen, so esc then opens the pause screen, whose
        // 🎓 button opens a task card.
        String out = Game.run("/schoolmoment next", "/schoolmoment config", "look", "click Отмена", "esc", "look", "click 🎓", "look");
        assertTrue(out.contains("[CHAT] Следующая задача через"), out);
        assertTrue(out.contains("[Мин. класс: 1]  [Макс. класс: 11]") && out.contains("[Отмена]"), out);
        assertTrue(out.contains("(Задача прямо сейчас)"), out);
        assertTrue(out.contains("[Проверить]") && out.matches("(?s).*(Вычислите|Решите|Сократите|Найдите|В арифметической).*"), out);
        assertFalse(out.contains("text.school_moment"), out);
    }
}
