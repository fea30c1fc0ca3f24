// Stand-in for the game's CommandBuildContext, for the stand-in client host: not the real game.
package net.minecraft.commands;

public interface CommandBuildContext {
}
