// Stand-in for the game's SoundEvents, for the stand-in client host: not the real game.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("minecraft:entity.player.levelup");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = () -> new SoundEvent("minecraft:block.note_block.bass");
}
