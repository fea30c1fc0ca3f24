// Stand-in for Fabric loader's ClientModInitializer, for the stand-in client host: not the real loader.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
