// Stand-in for the game's LocalPlayer, for the stand-in client host: not the real game.
package net.minecraft.client.player;

public class LocalPlayer {
    public boolean isAlive() {
        return true;
    }
}
