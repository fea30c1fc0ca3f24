// Stand-in launcher for the stand-in client host: not the real game or Fabric loader.
// It does what they do for this mod: reads fabric.mod.json, runs the main and client entrypoints,
// places a living player in a world and runs the client loop at 20 ticks a second, carrying out at
// most one line of standard input a pass of that loop (see the README). Tests call boot, run and tick.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public final class Main {
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final List<ModMenuApi> MOD_MENU = new ArrayList<>();
    private static Minecraft client;

    /**
     * Feedback is printed to standard output with a [CHAT] prefix, while Fabric API's client
     * command source adds it to the in-game chat.
     */
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) {
            System.out.println("[CHAT] " + message.getString());
        }

        @Override
        public Minecraft getClient() {
            return client;
        }
    };

    /**
     * Only --lang and --gameDir are read, taken as flag and value pairs, so other options are
     * skipped, unlike the game's own launcher, which accepts many more.
     */
    public static void main(String[] args) throws Exception {
        String lang = "en_us";
        Path gameDir = Path.of("");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--lang")) lang = args[i + 1];
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        boot(lang, gameDir);

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (Exception ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long start = System.nanoTime();
            String line = input.poll();
            if (line != null && !run(line)) return;
            tick(1);
            long left = 50_000_000L - (System.nanoTime() - start);
            if (left > 0) Thread.sleep(left / 1_000_000L);
        }
    }

    public static Minecraft boot(String lang, Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(in).getAsJsonObject());
            }
        }
        Language.load(lang, mods.stream().map(mod -> mod.get("id").getAsString()).toList());
        client = new Minecraft(lang);
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "main")) ((ModInitializer) entrypoint).onInitialize();
        }
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
            for (Object entrypoint : entrypoints(mod, "modmenu")) MOD_MENU.add((ModMenuApi) entrypoint);
        }
        // A player and a level exist from boot on, whereas the game leaves both null until a world
        // is joined.
        client.player = new LocalPlayer();
        client.level = new ClientLevel();
        // Client commands are registered once here with an empty build context, whereas Fabric API
        // fires this event each time the client receives the server's command tree.
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            callback.register(DISPATCHER, new CommandBuildContext() { });
        }
        return client;
    }

    private static List<Object> entrypoints(JsonObject mod, String name) throws Exception {
        List<Object> created = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all != null && all.has(name)) {
            for (JsonElement className : all.getAsJsonArray(name)) {
                created.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return created;
    }

    /** Carries out one line of input; false on quit. */
    public static boolean run(String line) {
        Screen screen = client.gui.screen();
        String[] parts = line.trim().split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        if (line.startsWith("/")) {
            try {
                DISPATCHER.execute(line.substring(1), SOURCE);
            } catch (CommandSyntaxException e) {
                System.out.println("[CHAT] " + e.getMessage());
            }
            return true;
        }
        switch (parts[0]) {
            case "esc" -> {
                if (screen == null) client.gui.setScreen(new PauseScreen(true));
                else screen.keyPressed(new KeyEvent(256, 0, 0));
            }
            case "enter" -> {
                if (screen != null) screen.keyPressed(new KeyEvent(257, 0, 0));
            }
            case "type" -> {
                if (screen != null && screen.getFocused() instanceof EditBox box) box.type(rest);
            }
            case "click" -> click(screen, rest);
            case "modmenu" -> {
                for (ModMenuApi api : MOD_MENU) client.gui.setScreen(api.getModConfigScreenFactory().create(screen));
            }
            case "tick" -> tick(Integer.parseInt(rest.trim()));
            case "look" -> look(screen);
            case "quit" -> {
                return false;
            }
            case "" -> { }
            default -> System.out.println("[HOST] unknown input: " + line);
        }
        return true;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.runTasks();
            if (client.gui.screen() != null) client.gui.screen().tick();
            for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
                listener.onEndTick(client);
            }
        }
    }

    private static void click(Screen screen, String text) {
        if (screen == null) return;
        for (AbstractWidget widget : List.copyOf(screen.widgets())) {
            if (widget.visible && widget.active && Font.strip(widget.getMessage().getString()).contains(text)) {
                if (widget instanceof Button button) button.onPress();
                else screen.setFocused(widget);
                return;
            }
        }
        System.out.println("[HOST] nothing to click: " + text);
    }

    /** Prints what the screen draws in reading order: the texts of one row on one line. */
    private static void look(Screen screen) {
        System.out.println("[LOOK] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen == null) return;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0f);
        List<GuiGraphicsExtractor.Drawn> drawn = new ArrayList<>(graphics.drawn());
        drawn.sort(Comparator.comparingInt(GuiGraphicsExtractor.Drawn::y).thenComparingInt(GuiGraphicsExtractor.Drawn::x));
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < drawn.size(); i++) {
            GuiGraphicsExtractor.Drawn text = drawn.get(i);
            if (i > 0 && text.y() == drawn.get(i - 1).y()) {
                GuiGraphicsExtractor.Drawn before = drawn.get(i - 1);
                if (text.x() > before.x() + client.font.width(before.text())) row.append("  ");
            } else if (i > 0) {
                System.out.println(row);
                row.setLength(0);
            }
            row.append(text.text());
        }
        if (!drawn.isEmpty()) System.out.println(row);
    }
}
