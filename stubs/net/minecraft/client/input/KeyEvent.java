// Stand-in for the game's KeyEvent, for the stand-in client host: not the real game.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
