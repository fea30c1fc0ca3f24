// Stand-in for the game's EditBox, for the stand-in client host: not the real game.
// Shown as {value}, or {hint} when empty; typing respects the max length and the editable flag.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** What the player types into the focused box. */
    public void type(String text) {
        if (editable) {
            setValue(value + text);
        }
    }

    @Override
    protected String describe() {
        return "{" + (value.isEmpty() && hint != null ? hint.getString() : value) + "}";
    }
}
