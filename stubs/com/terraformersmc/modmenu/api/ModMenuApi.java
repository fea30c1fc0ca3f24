// Stand-in for Mod Menu's ModMenuApi, for the stand-in client host: not the real Mod Menu.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
