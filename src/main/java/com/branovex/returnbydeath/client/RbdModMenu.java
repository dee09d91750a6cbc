/*
 * Gives Mod Menu the config screen, built by RbdConfigScreen's constructor from the parent screen.
 */
package com.branovex.returnbydeath.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class RbdModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return RbdConfigScreen::new;
    }
}
