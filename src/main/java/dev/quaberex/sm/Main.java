/*
 * Common mod entry point; its initializer performs no setup of its own.
 */
package dev.quaberex.sm;

import net.fabricmc.api.ModInitializer;

public class Main implements ModInitializer {
    @Override
    public void onInitialize() {
    }
}
