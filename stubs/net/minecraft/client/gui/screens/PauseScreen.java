// Stand-in for the game's PauseScreen, for the stand-in client host: not the real game.
// Only the usual wide buttons; "Back to Game" closes it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
    }

    @Override
    protected void init() {
        int y = this.height / 4 + 8;
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), btn -> onClose())
                .bounds(this.width / 2 - 102, y, 204, 20).build());
        Button options = addRenderableWidget(Button.builder(Component.literal("Options..."), btn -> { })
                .bounds(this.width / 2 - 102, y + 24, 204, 20).build());
        options.active = false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.centeredText(this.font, this.title, this.width / 2, 40, -1);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
