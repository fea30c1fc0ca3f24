// Stand-in for the game's Screen, for the stand-in client host: not the real game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    /** As the game does: the widgets are cleared and init() builds them again. */
    protected void repositionElements() {
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    /** The live widget list, for Fabric's Screens.getWidgets and the host. */
    public List<AbstractWidget> widgets() {
        return widgets;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    public void setFocused(AbstractWidget widget) {
        // Only the screen records the focus here; the game also calls setFocused on the old and
        // the new widget.
        focused = widget;
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    public void tick() {
    }

    public boolean keyPressed(KeyEvent event) {
        // Only Escape is handled; the game's screen also moves focus with Tab and the arrow keys
        // and passes other keys to the focused widget.
        if (event.key() == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) {
            if (widget.visible) {
                widget.extractRenderState(graphics);
            }
        }
    }
}
