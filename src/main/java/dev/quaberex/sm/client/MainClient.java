/*
 * Client start-up loads the config, registers the client commands, starts the task scheduler, then
 * hooks every screen initialization. For a pause screen, it collects the existing 20x20 widgets
 * and adds a 20x20 button that calls TaskScheduler.triggerTask. It then re-spaces that group as
 * one centered row. If no such widgets exist, the button is placed alone below the screen's
 * vertical center.
 */
package dev.quaberex.sm.client;

import dev.quaberex.sm.command.SchoolMomentCommand;
import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;

public class MainClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Load configurations on boot
        ModConfig.load();
        
        // Register client-side custom command interface
        SchoolMomentCommand.register();
        
        TaskScheduler.init();
        
        // Inject the "Pause Test" button into the vanilla PauseScreen, lined up with the square icon buttons
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof PauseScreen) {
                int centerX = screen.width / 2;
                
                List<AbstractWidget> iconWidgets = new ArrayList<>();
                // -1 marks "no icon row found"; otherwise this holds the Y of the last matching
                // widget seen.
                int rowY = -1;
                
                // Find all square icon widgets (width 20, height 20)
                for (AbstractWidget widget : Screens.getWidgets(screen)) {
                    // Matching is by size alone, so any 20x20 widget on the pause screen joins the
                    // row.
                    if (widget.getHeight() == 20 && widget.getWidth() == 20) {
                        iconWidgets.add(widget);
                        rowY = widget.getY();
                    }
                }
                
                // Create our test button as a square 20x20 icon
                Button taskBtn = Button.builder(Component.literal("§6🎓"), 
                    btn -> TaskScheduler.triggerTask(client))
                    .bounds(centerX - 10, rowY != -1 ? rowY : screen.height / 4 + 144, 20, 20)
                    .tooltip(Tooltip.create(Component.translatable("text.school_moment.btn.pause_test")))
                    .build();
                    
                // Both checks agree here, since rowY changes only when a widget is added to the
                // list.
                if (rowY != -1 && !iconWidgets.isEmpty()) {
                    iconWidgets.add(taskBtn);
                    
                    // Center icons horizontally and arrange them side by side (20 width + 4 padding = 24 spacing)
                    int totalCount = iconWidgets.size();
                    // Each icon is 20 wide with 4 between neighbours: two found icons plus this
                    // button give count 3, width 68, startX = centerX - 34, and the icons land at
                    // offsets -34, -10 and +14.
                    int totalWidth = totalCount * 20 + (totalCount - 1) * 4;
                    int startX = centerX - totalWidth / 2;
                    
                    for (int i = 0; i < totalCount; i++) {
                        AbstractWidget w = iconWidgets.get(i);
                        w.setX(startX + i * 24);
                        w.setY(rowY);
                    }
                }
                
                // The button is added whether or not a row was found; in the fallback case it
                // keeps its builder position.
                Screens.getWidgets(screen).add(taskBtn);
            }
        });
        
        System.out.println("[School Moment] Initialized successfully!");
    }
}
