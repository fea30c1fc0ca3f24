// Stand-in for the game's ClientLevel, for the stand-in client host: not the real game.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
