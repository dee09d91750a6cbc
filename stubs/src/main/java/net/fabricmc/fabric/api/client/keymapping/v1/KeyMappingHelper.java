// Stand-in for Fabric API's KeyMappingHelper: registered key mappings are the ones the player can press.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        REGISTERED.add(keyMapping);
        return keyMapping;
    }

    /** The controls the game offers: the registered key mappings. */
    public static List<KeyMapping> registered() {
        return REGISTERED;
    }
}
