package dev.quaberex.sm.service;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.math.MathCurriculum;
import dev.quaberex.sm.math.TaskData;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

public class TaskService {

    /**
     * getTask takes the task with getAndSet, so each prefetched task is handed out at most once.
     */
    private static final AtomicReference<TaskData> PREFETCHED_TASK = new AtomicReference<>();
    private static volatile boolean cachedIsRussian = false;
    private static volatile boolean isPrefetching = false;

    /**
     * Запускает фоновую подгрузку следующей задачи из ИИ.
     * Если подгрузка уже идет, новый запрос не создается.
     */
    public static void prefetchNextTask() {
        if (isPrefetching) return;
        
        boolean ru = MathCurriculum.isRussian();
        // A task cached for another language does not count and is fetched again.
        if (PREFETCHED_TASK.get() != null && cachedIsRussian == ru) {
            return; // Уже готово
        }

        // The flag is set before the async call, so calls made during the fetch return early. Both
        // completion paths clear it. A task in the other language is dropped now, and the new one
        // is stored after its language, so getTask never pairs a task with the wrong language.
        PREFETCHED_TASK.set(null);
        isPrefetching = true;
        ModConfig config = ModConfig.get();
        int grade = MathCurriculum.getRandomGrade(config.minGrade, config.maxGrade);

        GroqClient.fetchTaskAsync(grade).thenAccept(task -> {
            cachedIsRussian = ru;
            PREFETCHED_TASK.set(task);
            isPrefetching = false;
        }).exceptionally(e -> {
            isPrefetching = false;
            return null;
        });
    }

    /**
     * Возвращает заранее подготовленную задачу или вызывает ИИ, если она еще не готова.
     */
    public static CompletableFuture<TaskData> getTask() {
        boolean ru = MathCurriculum.isRussian();
        // The cached task is removed even when its language does not match, and it is then
        // discarded.
        TaskData cached = PREFETCHED_TASK.getAndSet(null);

        if (cached != null && cachedIsRussian == ru) {
            // Наша задача из кэша! Пускаем следующего в подготовку
            prefetchNextTask();
            return CompletableFuture.completedFuture(cached);
        }

        // Кэш пуст или язык изменился. Строим актуальную задачу.
        prefetchNextTask();
        
        ModConfig config = ModConfig.get();
        int grade = MathCurriculum.getRandomGrade(config.minGrade, config.maxGrade);
        return GroqClient.fetchTaskAsync(grade);
    }

    /**
     * Проверяет ответ игрока. Использует быстрое встроенное сравнение 
     * (включая дроби и без регистра), а при ошибке — обращается к ИИ.
     */
    public static CompletableFuture<Boolean> verifyAnswer(TaskData task, String rawInput) {
        // A null task or null input counts as a wrong answer and is never sent to the AI.
        if (task == null || rawInput == null) return CompletableFuture.completedFuture(false);

        String input = normalize(rawInput);
        String expected = normalize(task.getAnswer());

        // 1. Прямое совпадение строк
        if (input.equals(expected)) {
            return CompletableFuture.completedFuture(true);
        }

        // 2. Проверка списка допустимых ответов
        for (String acceptable : task.getAcceptableAnswers()) {
            if (input.equals(normalize(acceptable))) {
                return CompletableFuture.completedFuture(true);
            }
        }

        // 3. Сравнение числовых значений, включая дроби
        Double inputVal = parseNumericOrFraction(input);
        Double expectedVal = parseNumericOrFraction(expected);
        if (inputVal != null && expectedVal != null) {
            // The tolerance lets "1/3" match "0.3333" (difference about 0.00003), but not "0.333"
            // (about 0.0003).
            if (Math.abs(inputVal - expectedVal) < 0.0001) {
                return CompletableFuture.completedFuture(true);
            }
        }

        // 4. Если простое сравнение провалилось — отправляем на семантическую проверку в ИИ
        return GroqClient.verifyAnswerWithAI(task, rawInput.trim());
    }

    private static String normalize(String str) {
        if (str == null) return "";
        // A null string becomes "" so that the comparisons below cannot throw. Only ordinary
        // spaces are removed, and "2,5" becomes "2.5".
        return str.trim()
                .toLowerCase()
                .replace(" ", "")
                .replace(",", ".") // Десятичная запятая в точку
                .replace("−", "-") // Юникодный минус в обычный дефис-минус
                .replace("х", "x") // Кириллическая 'х' в латинскую 'x' для формул
                .replace("у", "y"); // Кириллическая 'у' в латинскую 'y'
    }

    /**
     * "3/4" gives 0.75. "1/0", "1/2/3" and any text that fails to parse give null.
     */
    private static Double parseNumericOrFraction(String str) {
        try {
            if (str.contains("/")) {
                String[] parts = str.split("/");
                if (parts.length == 2) {
                    double num = Double.parseDouble(parts[0]);
                    double den = Double.parseDouble(parts[1]);
                    if (den != 0.0) {
                        return num / den;
                    }
                }
                return null;
            }
            return Double.parseDouble(str);
        } catch (Exception e) {
            return null;
        }
    }
}
