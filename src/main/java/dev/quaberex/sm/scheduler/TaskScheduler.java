package dev.quaberex.sm.scheduler;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.gui.SchoolTaskScreen;
import dev.quaberex.sm.service.TaskService;

import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

public class TaskScheduler {

    private static final Random RANDOM = new Random();
    private static int ticksUntilNextTask = -1;
    private static boolean initialized = false;

    /**
     * Инициализирует планировщик задач.
     */
    public static void init() {
        // Registering the tick handler twice would decrement the countdown twice per tick, so
        // later calls return here.
        if (initialized) return;
        initialized = true;
        resetTimer();
        TaskService.prefetchNextTask(); // Заранее готовим первую задачу
        ClientTickEvents.END_CLIENT_TICK.register(TaskScheduler::tick);
    }

    /**
     * Сбрасывает таймер до следующей задачи.
     */
    public static void resetTimer() {
        ModConfig config = ModConfig.get();
        int minMins = Math.max(1, config.minIntervalMinutes);
        int maxMins = Math.max(minMins, config.maxIntervalMinutes);
        
        // The bounds are clamped first: minimum at least 1, maximum at least the minimum. With 5
        // and 10 minutes the interval is 5 to 10 inclusive, i.e. 6000 to 12000 ticks at 20 ticks
        // per second.
        int intervalMins = minMins + RANDOM.nextInt(maxMins - minMins + 1);
        ticksUntilNextTask = intervalMins * 60 * 20; // Перевод минут в тики
    }

    private static void tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            return;
        }

        ModConfig config = ModConfig.get();
        if (!config.enabled) {
            return;
        }

        // Проверяем, что игрок жив и не в другом GUI
        if (!client.player.isAlive()) {
            return;
        }
        // The countdown is frozen while any screen is open, including this mod's task screen.
        if (client.gui != null && client.gui.screen() != null) {
            // Пользователь уже в каком-то окне (инвентарь, чат и т.д.).
            // Отсчет замораживается до закрытия окна.
            return;
        }

        // Обратный отсчет
        if (ticksUntilNextTask > 0) {
            ticksUntilNextTask--;

            // За 60 секунд до задачи начинаем предварительную выборку
            if (ticksUntilNextTask == 20 * 60) {
                TaskService.prefetchNextTask();
            }

        } else if (ticksUntilNextTask == 0) {
            // Тик достиг нуля! Триггерим задачу!
            triggerTask(client);
        }
    }

    /**
     * The timer is reset before the async request, so the next tick sees a positive counter and
     * cannot trigger a second task.
     */
    public static void triggerTask(Minecraft client) {
        // Сбрасываем таймер заранее, чтобы следующий цикл начался
        resetTimer();

        // Запрашиваем задачу из TaskService
        TaskService.getTask().thenAccept(task -> {
            // The future may complete off the client thread, so the screen is opened through
            // client.execute.
            client.execute(() -> {
                // Проверяем еще раз, что игрок на месте и экран открывается корректно
                if (client.player != null && client.gui != null) {
                    client.gui.setScreen(new SchoolTaskScreen(task));
                }
            });
        });
    }

    /**
     * Возвращает количество секунд до следующей задачи.
     */
    public static int getSecondsRemaining() {
        // Integer division rounds down: 39 ticks give 1 second. Negative values give 0.
        return Math.max(0, ticksUntilNextTask / 20);
    }
}
