/*
 * Builds a settings screen that edits the config object from ModConfig.get() and then returns to
 * the screen that opened it. Toggle and cycle buttons write into that object as soon as they are
 * clicked and then rebuild their own labels. The grade and interval pairs also adjust each other
 * so the minimum never ends up above the maximum. The API key and model text boxes are read only
 * when Save is pressed. Save then calls ModConfig.save(), resets the task timer and reopens the
 * parent screen. Cancel reopens the parent screen without reading the text boxes or saving.
 */
package dev.quaberex.sm.gui;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.scheduler.TaskScheduler;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModConfigScreen extends Screen {

    private final Screen parent;
    /**
     * Fetched once in the constructor and shared by all handlers, so every click changes this
     * object at once, before any save.
     */
    private final ModConfig config;

    /**
     * Reassigned on each init(). The paired grade and interval handlers use these fields to
     * refresh the other button's label after they adjust its value.
     */
    private EditBox apiKeyBox;
    private EditBox modelBox;
    private Button languageBtn;
    private Button enabledBtn;
    private Button minGradeBtn;
    private Button maxGradeBtn;
    private Button minIntervalBtn;
    private Button maxIntervalBtn;
    private Button preventCloseBtn;
    private Button soundBtn;

    public ModConfigScreen(Screen parent) {
        super(Component.translatable("text.school_moment.config.title"));
        this.parent = parent;
        this.config = ModConfig.get();
    }

    @Override
    protected void init() {
        super.init();

        // Two columns of width colW sit 10px apart around centerX, at centerX-155 and centerX+5,
        // and rows are 24px apart. The two text boxes span boxW and are centred.
        int centerX = this.width / 2;
        int startY = 32;
        int colW = 150;
        int rowH = 24;
        int boxW = 310;

        // 1. API Key поле (полное, без звездочек, есть подсказка)
        this.apiKeyBox = new EditBox(this.font, centerX - boxW / 2, startY + 12, boxW, 18, Component.translatable("text.school_moment.config.api_key"));
        this.apiKeyBox.setMaxLength(128);
        // A null key shows as an empty box, and a null model shows ModConfig.DEFAULT_MODEL, so
        // Save writes that default unless the user changes it.
        this.apiKeyBox.setValue(config.apiKey != null ? config.apiKey : "");
        this.apiKeyBox.setHint(Component.translatable("text.school_moment.config.api_key.hint"));
        this.addRenderableWidget(this.apiKeyBox);

        // 2. Модель ИИ
        this.modelBox = new EditBox(this.font, centerX - boxW / 2, startY + 44, boxW, 18, Component.translatable("text.school_moment.config.model"));
        this.modelBox.setMaxLength(64);
        this.modelBox.setValue(config.model != null ? config.model : ModConfig.DEFAULT_MODEL);
        this.addRenderableWidget(this.modelBox);

        // 3. Ряд 1: Включение и Язык
        int row1Y = startY + 70;
        // Flips the flag and rebuilds the label from the new value, so the text always matches the
        // config.
        this.enabledBtn = Button.builder(getEnabledText(), btn -> {
            config.enabled = !config.enabled;
            btn.setMessage(getEnabledText());
        }).bounds(centerX - colW - 5, row1Y, colW, 20).build();
        this.addRenderableWidget(this.enabledBtn);

        // Cycles AUTO → RU → EN → AUTO, ignoring case. Any other value, null included, goes to
        // AUTO.
        this.languageBtn = Button.builder(getLanguageText(), btn -> {
            if ("AUTO".equalsIgnoreCase(config.language)) {
                config.language = "RU";
            } else if ("RU".equalsIgnoreCase(config.language)) {
                config.language = "EN";
            } else {
                config.language = "AUTO";
            }
            btn.setMessage(getLanguageText());
        }).bounds(centerX + 5, row1Y, colW, 20).build();
        this.addRenderableWidget(this.languageBtn);

        // 4. Ряд 2: Минимальный и Максимальный Класс
        int row2Y = row1Y + rowH;
        // Steps through 1..11 and wraps, e.g. 5 → 6 and 11 → 1. If the new minimum passes the
        // maximum, the maximum is raised to match it, and both labels are refreshed.
        this.minGradeBtn = Button.builder(getMinGradeText(), btn -> {
            config.minGrade = (config.minGrade % 11) + 1;
            if (config.minGrade > config.maxGrade) {
                config.maxGrade = config.minGrade; // garante minGrade <= maxGrade
            }
            btn.setMessage(getMinGradeText());
            // maxGradeBtn is assigned only after this button is built. The check guards a click
            // that arrives before that happens.
            if (this.maxGradeBtn != null) {
                this.maxGradeBtn.setMessage(getMaxGradeText());
            }
        }).bounds(centerX - colW - 5, row2Y, colW, 20).build();
        this.addRenderableWidget(this.minGradeBtn);

        // Wrapping from 11 to 1 can drop below the minimum. For example, with min 4 and max 11,
        // one click gives max 1 and pulls min down to 1.
        this.maxGradeBtn = Button.builder(getMaxGradeText(), btn -> {
            config.maxGrade = (config.maxGrade % 11) + 1;
            if (config.maxGrade < config.minGrade) {
                config.minGrade = config.maxGrade;
            }
            btn.setMessage(getMaxGradeText());
            if (this.minGradeBtn != null) {
                this.minGradeBtn.setMessage(getMinGradeText());
            }
        }).bounds(centerX + 5, row2Y, colW, 20).build();
        this.addRenderableWidget(this.maxGradeBtn);

        // 5. Ряд 3: Минимальный и Максимальный интервал выпадения задачи
        int row3Y = row2Y + rowH;
        
        // Варианты интервалов между задачами в минутах
        int[] intervals = {1, 2, 3, 5, 10, 15, 20, 30};
        this.minIntervalBtn = Button.builder(getMinIntervalText(), btn -> {
            // Moves to the next entry of the list, so a value not in the list, such as 7, jumps to
            // 1. Raising the minimum above the maximum lifts the maximum to the same value.
            config.minIntervalMinutes = nextInterval(config.minIntervalMinutes, intervals);
            if (config.minIntervalMinutes > config.maxIntervalMinutes) {
                config.maxIntervalMinutes = config.minIntervalMinutes;
            }
            btn.setMessage(getMinIntervalText());
            if (this.maxIntervalBtn != null) {
                this.maxIntervalBtn.setMessage(getMaxIntervalText());
            }
        }).bounds(centerX - colW - 5, row3Y, colW, 20).build();
        this.addRenderableWidget(this.minIntervalBtn);

        // The maximum has its own list starting at 3. For example, 60 wraps to 3, and if the
        // minimum was 10 it is lowered to 3.
        int[] maxIntervals = {3, 5, 10, 15, 20, 30, 45, 60};
        this.maxIntervalBtn = Button.builder(getMaxIntervalText(), btn -> {
            config.maxIntervalMinutes = nextInterval(config.maxIntervalMinutes, maxIntervals);
            if (config.maxIntervalMinutes < config.minIntervalMinutes) {
                config.minIntervalMinutes = config.maxIntervalMinutes;
            }
            btn.setMessage(getMaxIntervalText());
            if (this.minIntervalBtn != null) {
                this.minIntervalBtn.setMessage(getMinIntervalText());
            }
        }).bounds(centerX + 5, row3Y, colW, 20).build();
        this.addRenderableWidget(this.maxIntervalBtn);

        // 6. Ряд 4: Блокировка Esc и Звуки
        int row4Y = row3Y + rowH;
        // Stores whether Esc may close the task screen.
        this.preventCloseBtn = Button.builder(getPreventCloseText(), btn -> {
            config.preventClose = !config.preventClose;
            btn.setMessage(getPreventCloseText());
        }).bounds(centerX - colW - 5, row4Y, colW, 20).build();
        this.addRenderableWidget(this.preventCloseBtn);

        this.soundBtn = Button.builder(getSoundText(), btn -> {
            config.soundEffects = !config.soundEffects;
            btn.setMessage(getSoundText());
        }).bounds(centerX + 5, row4Y, colW, 20).build();
        this.addRenderableWidget(this.soundBtn);

        // 7. Кнопки Сохранить и Отмена
        int bottomY = this.height - 28;
        // Save is the only path that copies the text boxes into the config and persists it.
        Button saveBtn = Button.builder(Component.translatable("text.school_moment.btn.save"), btn -> saveAndClose())
                .bounds(centerX - 125, bottomY, 120, 20).build();
        this.addRenderableWidget(saveBtn);

        // Returns to the parent without calling ModConfig.save().
        Button cancelBtn = Button.builder(Component.translatable("gui.cancel"), btn -> {
            if (minecraft != null) {
                minecraft.gui.setScreen(parent);
            }
        }).bounds(centerX + 5, bottomY, 120, 20).build();
        this.addRenderableWidget(cancelBtn);
    }

    /**
     * Finds current by linear search and returns the entry after it, wrapping at the end, e.g. 30
     * → 1 in the minimum list. It returns the first entry when current is absent.
     */
    private int nextInterval(int current, int[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == current) {
                return list[(i + 1) % list.length];
            }
        }
        return list[0];
    }

    /**
     * Each label helper reads the live config, so calling it after a change yields the updated
     * text.
     */
    private Component getEnabledText() {
        Component state = config.enabled ? 
            Component.translatable("text.school_moment.config.on") : 
            Component.translatable("text.school_moment.config.off");
        return Component.translatable("text.school_moment.config.enabled", state);
    }

    private Component getLanguageText() {
        // Shows the stored code uppercased, or AUTO when it is null.
        String lang = config.language != null ? config.language.toUpperCase() : "AUTO";
        return Component.translatable("text.school_moment.config.language", lang);
    }

    private Component getMinGradeText() {
        return Component.translatable("text.school_moment.config.min_grade", config.minGrade);
    }

    private Component getMaxGradeText() {
        return Component.translatable("text.school_moment.config.max_grade", config.maxGrade);
    }

    private Component getMinIntervalText() {
        return Component.translatable("text.school_moment.config.min_interval", config.minIntervalMinutes);
    }

    private Component getMaxIntervalText() {
        return Component.translatable("text.school_moment.config.max_interval", config.maxIntervalMinutes);
    }

    private Component getPreventCloseText() {
        Component state = config.preventClose ? 
            Component.translatable("text.school_moment.config.on") : 
            Component.translatable("text.school_moment.config.off");
        return Component.translatable("text.school_moment.config.prevent_close", state);
    }

    private Component getSoundText() {
        Component state = config.soundEffects ? 
            Component.translatable("text.school_moment.config.on") : 
            Component.translatable("text.school_moment.config.off");
        return Component.translatable("text.school_moment.config.sound", state);
    }

    private void saveAndClose() {
        if (this.apiKeyBox != null) {
            // Trimmed, so surrounding spaces are not saved. An empty key box stores an empty
            // string.
            config.apiKey = this.apiKeyBox.getValue().trim();
        }
        if (this.modelBox != null) {
            config.model = this.modelBox.getValue().trim();
        }

        // The text values are copied in first so they are included in what gets written.
        ModConfig.save();
        // Сбрасываем таймер задач
        TaskScheduler.resetTimer();

        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Drawn first so that the title, the labels and the widgets drawn later by super appear on
        // top of it.
        graphics.fillGradient(0, 0, this.width, this.height, 0xD00A0E17, 0xE5050810);

        int centerX = this.width / 2;
        int startY = 32;

        graphics.centeredText(this.font, this.title, centerX, 12, 0xFFFFCC00);

        int boxW = 310;
        // Labels sit 10px above their boxes, which start at startY+12 and startY+44 in init().
        graphics.text(this.font, Component.translatable("text.school_moment.config.api_key"), centerX - boxW / 2, startY + 2, 0xFFAAAAAA, true);
        graphics.text(this.font, Component.translatable("text.school_moment.config.model"), centerX - boxW / 2, startY + 34, 0xFFAAAAAA, true);

        // Called last so the buttons and text boxes draw over the background and labels.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
