/*
 * Supplies Mod Menu with a factory that builds a new ModConfigScreen on each call, passing the
 * calling screen as its parent.
 */
package dev.quaberex.sm.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.quaberex.sm.gui.ModConfigScreen;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new ModConfigScreen(parent);
    }
}
