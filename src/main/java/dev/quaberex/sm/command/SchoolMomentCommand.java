/*
 * Defines the client-side /schoolmoment command tree. "config" opens the settings screen, "test"
 * triggers a task at once, and "next" reports the time left. "reload" re-reads the config and
 * resets the timer, and "grades min max" stores a grade range. Registration goes through the
 * Fabric client command event, so register has to be called during client start-up.
 */
package dev.quaberex.sm.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.quaberex.sm.config.ModConfig;
import dev.quaberex.sm.gui.ModConfigScreen;
import dev.quaberex.sm.scheduler.TaskScheduler;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public class SchoolMomentCommand {
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register(SchoolMomentCommand::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext registryAccess) {
        dispatcher.register(ClientCommands.literal("schoolmoment")
            .then(ClientCommands.literal("config")
                .executes(ctx -> {
                    // Opening is queued on the client with execute instead of done inside the
                    // command handler, so the screen switch runs as a later client task.
                    ctx.getSource().getClient().execute(() -> {
                        // The screen showing at that moment is passed as the parent.
                        ctx.getSource().getClient().gui.setScreen(new ModConfigScreen(ctx.getSource().getClient().gui.screen()));
                    });
                    return 1;
                }))
            .then(ClientCommands.literal("test")
                .executes(ctx -> {
                    ctx.getSource().sendFeedback(Component.translatable("text.school_moment.msg.loading"));
                    TaskScheduler.triggerTask(ctx.getSource().getClient());
                    return 1;
                }))
            .then(ClientCommands.literal("next")
                .executes(ctx -> {
                    int seconds = TaskScheduler.getSecondsRemaining();
                    // Seconds are split for display: 125 gives 2 minutes and 5 seconds.
                    int mins = seconds / 60;
                    int secs = seconds % 60;
                    ctx.getSource().sendFeedback(Component.translatable("text.school_moment.msg.next", mins, secs));
                    return 1;
                }))
            .then(ClientCommands.literal("reload")
                .executes(ctx -> {
                    ModConfig.load();
                    // The timer reset comes after the load, so it runs once the new config values
                    // are in place.
                    TaskScheduler.resetTimer();
                    ctx.getSource().sendFeedback(Component.translatable("text.school_moment.msg.reload"));
                    return 1;
                }))
            .then(ClientCommands.literal("grades")
                .then(ClientCommands.argument("min", IntegerArgumentType.integer(1, 11))
                    .then(ClientCommands.argument("max", IntegerArgumentType.integer(1, 11))
                        .executes(ctx -> {
                            int min = IntegerArgumentType.getInteger(ctx, "min");
                            int max = IntegerArgumentType.getInteger(ctx, "max");
                            // Arguments in either order are accepted: "grades 9 5" is swapped to
                            // min 5, max 9.
                            if (min > max) {
                                int tmp = min;
                                min = max;
                                max = tmp;
                            }
                            
                            // The shared config object is edited in place, then written out by
                            // save.
                            ModConfig config = ModConfig.get();
                            config.minGrade = min;
                            config.maxGrade = max;
                            ModConfig.save();
                            
                            ctx.getSource().sendFeedback(Component.translatable("text.school_moment.msg.grades_set", min, max));
                            return 1;
                        })))
            )
        );
    }
}
