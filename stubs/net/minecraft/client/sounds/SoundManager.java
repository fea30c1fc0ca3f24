// Stand-in for the game's SoundManager, for the stand-in client host: not the real game. It prints the sound.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
        System.out.println("[SOUND] " + sound.sound().location());
    }
}
