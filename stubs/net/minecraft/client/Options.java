// Stand-in for the game's Options, for the stand-in client host: not the real game.
package net.minecraft.client;

public class Options {
    public String languageCode = "en_us";
}
