// Stand-in for Fabric loader's ModInitializer, for the stand-in client host: not the real loader.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
