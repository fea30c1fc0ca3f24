// Stand-in for the game's Gui, for the stand-in client host: not the real game.
// Setting a screen inits it at the window's scaled size, fires Fabric's AFTER_INIT and prints the change.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public static final int SCALED_WIDTH = 427;
    public static final int SCALED_HEIGHT = 240;

    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        System.out.println("[SCREEN] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) {
            screen.init(minecraft, SCALED_WIDTH, SCALED_HEIGHT);
            for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
                listener.afterInit(minecraft, screen, SCALED_WIDTH, SCALED_HEIGHT);
            }
        }
    }
}
