/*
 * Shows one task from a TaskData as a centred card. The question, topic and explanation are
 * word-wrapped to the card's width. The answer is checked asynchronously through
 * TaskService.verifyAnswer, and the result is applied back on the client thread. A correct answer
 * locks the input, swaps the Check button for Continue, reveals the explanation and starts a
 * 90-tick auto-close. A wrong answer shakes the card. init() and extractRenderState() compute the
 * same card geometry from calculateCardHeight(), so the widgets placed in init() line up with the
 * card drawn each frame. Esc can be blocked by the preventClose setting until the task is solved.
 */
package dev.quaberex.sm.gui;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.math.MathCurriculum;
import dev.quaberex.sm.math.TaskData;
import dev.quaberex.sm.service.TaskService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Окно школьной задачи.
 * Поддерживает перенос слов по ширине карточки, отправку ответа по Enter и закрытие по Esc.
 */
public class SchoolTaskScreen extends Screen {
    private static final Logger LOGGER = LoggerFactory.getLogger("SchoolMoment");

    private final TaskData task;
    /**
     * Built in init(). topicLayout and explanationLayout stay null when their text is null or
     * blank, and every use checks for that.
     */
    private MathRenderer.Layout questionLayout;
    private MathRenderer.Layout explanationLayout;
    private MathRenderer.Layout topicLayout;

    private EditBox answerField;
    private Button submitButton;
    private Button continueButton;

    /**
     * isChecking stops a second submission while a check is pending. isSolved only ever changes
     * from false to true, and it controls which widgets init() shows.
     */
    private boolean isChecking = false;
    private boolean isSolved = false;
    private String statusMessage = "";
    private int statusColor = 0xFFFFFFFF;

    /**
     * shakeTimer counts down ticks of shaking. autoCloseTicks is -1 while no auto-close is
     * scheduled.
     */
    private int shakeTimer = 0;
    private int autoCloseTicks = -1;

    public SchoolTaskScreen(TaskData task) {
        super(Component.literal("School Moment Task"));
        this.task = task;
        logTaskDetails(task);
    }

    private void logTaskDetails(TaskData task) {
        // Nothing is logged for a null task.
        if (task == null) return;
        LOGGER.info("================== [SCHOOL MOMENT TASK] ==================");
        LOGGER.info("Предмет: {} | Класс: {} | Тема: {}", task.getSubject(), task.getGrade(), task.getTopic());
        LOGGER.info("Условие задачи: {}", task.getQuestion());
        LOGGER.info("Правильный ответ: {}", task.getAnswer());
        if (task.getAcceptableAnswers() != null && !task.getAcceptableAnswers().isEmpty()) {
            LOGGER.info("Допустимые варианты ответа: {}", task.getAcceptableAnswers());
        }
        LOGGER.info("Дословное решение: {}", task.getExplanation());
        LOGGER.info("==========================================================");
    }

    @Override
    protected void init() {
        super.init();

        // Ограничиваем ширину карточки, чтобы текст красиво переносился
        int cardW = Math.min(420, this.width - 24);
        int maxInnerW = cardW - 36;

        // Генерируем лейауты с переносом строк
        this.questionLayout = MathRenderer.createWrappedLayout(task.getQuestion(), this.font, maxInnerW);

        if (task.getTopic() != null && !task.getTopic().isBlank()) {
            this.topicLayout = MathRenderer.createWrappedLayout("Тема: " + task.getTopic(), this.font, maxInnerW);
        }

        if (task.getExplanation() != null && !task.getExplanation().isBlank()) {
            this.explanationLayout = MathRenderer.createWrappedLayout(task.getExplanation(), this.font, maxInnerW);
        }

        // Высчитываем абсолютную геометрию
        int cardX = (this.width - cardW) / 2;
        // This must run after the layouts above, because the height is summed from them.
        int cardH = calculateCardHeight();
        // The card is centred vertically but never starts above y=10, even when it is taller than
        // the screen.
        int cardY = Math.max(10, (this.height - cardH) / 2);

        // Поле ввода ответа
        int topicH = (this.topicLayout != null) ? this.topicLayout.getTotalHeight(this.font) : 0;
        int questionH = (this.questionLayout != null) ? this.questionLayout.getTotalHeight(this.font) : 0;

        int inputW = 200;
        int inputH = 22;
        int inputX = cardX + (cardW - inputW) / 2;
        // Stacks the header, topic, 12px, question and 12px, so the box lands just below the
        // question as drawn by extractRenderState().
        int inputY = cardY + 38 + topicH + 12 + questionH + 12;

        // init() also runs again on repositionElements(), so the widgets are built in the screen's
        // current state: the typed answer is kept and locked once solved.
        String typed = this.answerField != null ? this.answerField.getValue() : "";
        this.answerField = new EditBox(this.font, inputX, inputY, inputW, inputH, Component.literal("Ответ"));
        this.answerField.setMaxLength(64);
        this.answerField.setValue(typed);
        // Built locked after a solve, so rebuilding the widgets cannot reopen the input.
        this.answerField.setEditable(!isSolved);
        this.answerField.setHint(Component.translatable("text.school_moment.input.placeholder"));
        this.answerField.setFocused(true);
        this.addRenderableWidget(this.answerField);
        this.setInitialFocus(this.answerField);

        // Кнопки
        int btnW = 130;
        int btnH = 20;
        int btnX = cardX + (cardW - btnW) / 2;
        int btnY = inputY + inputH + 8;

        this.submitButton = Button.builder(Component.translatable("text.school_moment.btn.check"), btn -> submitAnswer())
                .bounds(btnX, btnY, btnW, btnH)
                .build();
        // Check and Continue share the same bounds, and only one is visible, chosen by isSolved.
        this.submitButton.visible = !isSolved;
        this.addRenderableWidget(this.submitButton);

        this.continueButton = Button.builder(Component.translatable("text.school_moment.btn.continue"), btn -> onClose())
                .bounds(btnX, btnY, btnW, btnH)
                .build();
        this.continueButton.visible = isSolved;
        this.addRenderableWidget(this.continueButton);
    }

    private int calculateCardHeight() {
        // The fixed parts add up to 131px. The topic adds its height + 8 and the question its
        // height + 14, e.g. a 9px topic and an 18px question give 180. The explanation block is
        // counted only once the task is solved.
        int h = 45; // Шапка + отступы
        if (topicLayout != null) h += topicLayout.getTotalHeight(this.font) + 8; // Подпись темы + отступ
        if (questionLayout != null) h += questionLayout.getTotalHeight(this.font) + 14; // Текст вопроса + отступ
        h += 32; // Отступ для EditBox
        h += 34; // Отступ для EditBox + Кнопки
        h += 20; // Зарезервированное место для статуса/кнопки

        if (isSolved && explanationLayout != null) {
            h += explanationLayout.getTotalHeight(this.font) + 24; // Блок "Решение"
        }
        return h;
    }

    private void submitAnswer() {
        // Both Enter and the Check button come through here, so this guard also ignores Enter
        // while a check is pending or after a solve.
        if (isChecking || isSolved) return;

        String answerText = answerField.getValue().trim();
        // A blank answer never reaches TaskService. It only shows a message and shakes the card
        // for 8 ticks.
        if (answerText.isEmpty()) {
            setStatus(Component.translatable("text.school_moment.status.empty").getString(), 0xFFFF5555);
            shakeTimer = 8;
            return;
        }

        // Set before the async call so a second Enter during the check is ignored.
        isChecking = true;
        setStatus(Component.translatable("text.school_moment.status.checking").getString(), 0xFFFFFF55);
        this.submitButton.active = false;

        TaskService.verifyAnswer(task, answerText).thenAccept(correct -> {
            // The future may complete on another thread, so all screen state changes are queued
            // onto the client thread with execute().
            Minecraft.getInstance().execute(() -> {
                isChecking = false;
                this.submitButton.active = true;

                if (correct) {
                    // repositionElements() at the end runs init() again with isSolved true. That
                    // rebuilds the widgets locked, shows Continue and makes the card tall enough
                    // for the explanation.
                    isSolved = true;
                    setStatus(Component.translatable("text.school_moment.status.correct").getString(), 0xFF55FF55);
                    answerField.setEditable(false);
                    submitButton.visible = false;
                    continueButton.visible = true;
                    autoCloseTicks = 90; // Авто-закрытие через 4.5 секунды

                    if (ModConfig.get().soundEffects) {
                        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.0f));
                    }

                    // Пересчитаем отрисовку окна с появившимся разбором
                    repositionElements();
                } else {
                    setStatus(Component.translatable("text.school_moment.status.incorrect").getString(), 0xFFFF5555);
                    // A wrong answer shakes for 10 ticks, longer than the 8 used for an empty one.
                    shakeTimer = 10;

                    if (ModConfig.get().soundEffects) {
                        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.8f));
                    }
                }
            });
        }).exceptionally(e -> {
            // If verification fails, this clears isChecking and re-enables Check so the player can
            // retry. It returns null to finish the chain.
            Minecraft.getInstance().execute(() -> {
                isChecking = false;
                this.submitButton.active = true;
                setStatus(Component.translatable("text.school_moment.status.error").getString(), 0xFFFF5555);
            });
            return null;
        });
    }

    /**
     * Only stores the text and colour. extractRenderState() draws them every frame while the
     * message is non-empty.
     */
    private void setStatus(String message, int color) {
        this.statusMessage = message;
        this.statusColor = color;
    }

    @Override
    public void tick() {
        super.tick();
        if (shakeTimer > 0) shakeTimer--;

        // Обратный отсчет для авто-закрытия при успехе
        if (autoCloseTicks > 0) {
            autoCloseTicks--;
            if (autoCloseTicks == 0) {
                onClose();
            }
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // These are GLFW key codes. Enter is handled before super, so the EditBox never receives
        // it, and it submits or closes depending on isSolved.
        if (keyCode == 257 || keyCode == 335) { // Enter или Numpad Enter
            if (isSolved) {
                this.onClose();
            } else {
                submitAnswer();
            }
            return true;
        }
        if (keyCode == 256) { // Esc
            // When closing is blocked, false is returned without calling super, so the default Esc
            // handling is skipped.
            if (shouldCloseOnEsc()) {
                this.onClose();
                return true;
            }
            return false; 
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc always works when preventClose is off. When it is on, Esc works only after a correct
        // answer.
        return !ModConfig.get().preventClose || isSolved;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this screen does not pause a single-player game.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // 1. Затемнение фона градиентом
        graphics.fillGradient(0, 0, this.width, this.height, 0xD5090D14, 0xEB04060A);

        // 2. Геометрия окна
        int cardW = Math.min(420, this.width - 24);
        int cardH = calculateCardHeight();
        // Only the card's background, border and text shift while shaking; the widgets stay put.
        // Even ticks offset it by +4 and odd ticks by -4, e.g. 10 → +4 and 9 → -4.
        int cardX = (this.width - cardW) / 2 + (shakeTimer > 0 ? (shakeTimer % 2 == 0 ? 4 : -4) : 0);
        // Same formula as init(), so the card and widgets stay aligned as long as the layouts are
        // unchanged.
        int cardY = Math.max(10, (this.height - cardH) / 2);

        // Фоновая общая подложка
        graphics.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xF2121824);
        
        // Рендеринг границы (зеленая при успехе, красная при тряске после ошибки, синяя в остальных случаях)
        int borderColor = isSolved ? 0xFF2ECC71 : (shakeTimer > 0 ? 0xFFE74C3C : 0xFF2980B9);
        graphics.outline(cardX, cardY, cardW, cardH, borderColor);
        graphics.outline(cardX + 1, cardY + 1, cardW - 2, cardH - 2, 0x55000000);

        // 3. Бейдж предмета и класса в шапке
        String localizedSubj = getLocalizedSubject(task.getSubject());
        Component badge = Component.translatable("text.school_moment.grade", localizedSubj.toUpperCase(), task.getGrade());
        int badgeW = this.font.width(badge);
        // The badge background is 7px wider than the text on each side.
        graphics.fill(cardX + (cardW - badgeW - 14) / 2, cardY + 8, cardX + (cardW + badgeW + 14) / 2, cardY + 22, 0xFF1F2D3D);
        graphics.text(this.font, badge, cardX + (cardW - badgeW) / 2, cardY + 11, 0xFFFFCC00, true);

        // 4. Темка задачи
        int curY = cardY + 28;
        if (topicLayout != null) {
            topicLayout.render(graphics, this.font, cardX + 16, curY, cardW - 32, 0xFFAAAAAA, true);
            curY += topicLayout.getTotalHeight(this.font) + 6;
        }

        // 5. Ровный разделитель
        graphics.fill(cardX + 16, curY, cardX + cardW - 16, curY + 1, 0xFF2C3E50);
        curY += 8;

        // 6. Текст вопроса
        if (questionLayout != null) {
            questionLayout.render(graphics, this.font, cardX + 18, curY, cardW - 36, 0xFFFFFFFF, true);
            curY += questionLayout.getTotalHeight(this.font) + 8;
        }

        // 7. Статусное сообщение (под кнопкой проверки)
        if (!statusMessage.isEmpty()) {
            // The button is 20px tall, so the status appears 4px below it.
            int statusY = submitButton.getY() + 24;
            graphics.centeredText(this.font, statusMessage, cardX + cardW / 2, statusY, statusColor);
        }

        // 8. Блок детального "Решения" (появляется под полем ввода ответа и кнопками, после верной отправки)
        if (isSolved && explanationLayout != null) {
            // 38px below the button top clears the button and the status line. The + 24 added to
            // the card height for the explanation covers the heading.
            int explY = submitButton.getY() + 38;
            graphics.fill(cardX + 16, explY - 4, cardX + cardW - 16, explY - 3, 0xFF2ECC71);
            graphics.text(this.font, Component.translatable("text.school_moment.solution"), cardX + 18, explY, 0xFF2ECC71, true);
            explanationLayout.render(graphics, this.font, cardX + 18, explY + 12, cardW - 36, 0xFFDDDDDD, false);
        }

        // Отрисовка полей ввода и кнопок
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * With a null subject it returns the Russian word for mathematics. Known English and Russian
     * subject names are swapped to the language reported by MathCurriculum.isRussian(), and
     * anything else is returned unchanged.
     */
    private String getLocalizedSubject(String subject) {
        if (subject == null) return "Математика";
        if (MathCurriculum.isRussian()) {
            if ("Mathematics".equalsIgnoreCase(subject) || "Math".equalsIgnoreCase(subject)) return "Математика";
            if ("Algebra".equalsIgnoreCase(subject)) return "Алгебра";
        } else {
            if ("Математика".equalsIgnoreCase(subject)) return "Mathematics";
            if ("Алгебра".equalsIgnoreCase(subject)) return "Algebra";
        }
        return subject;
    }
}
