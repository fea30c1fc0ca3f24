// Stand-in for the game's Font, for the stand-in client host: not the real game.
// Every character is 6 px wide, a line 9 px high; § formatting codes take no room.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    public int width(String text) {
        String plain = strip(text);
        return 6 * plain.codePointCount(0, plain.length());
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
