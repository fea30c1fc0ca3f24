// Stand-in for the game's SoundEvent, for the stand-in client host: not the real game.
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
