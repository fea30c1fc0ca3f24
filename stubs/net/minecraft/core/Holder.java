// Stand-in for the game's Holder, for the stand-in client host: not the real game.
package net.minecraft.core;

@FunctionalInterface
public interface Holder<T> {
    T value();
}
