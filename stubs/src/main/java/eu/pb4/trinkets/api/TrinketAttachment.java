// Stand-in for Trinkets Updated's eu.pb4.trinkets.api.TrinketAttachment: a player's trinket slots by id.
package eu.pb4.trinkets.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrinketAttachment {
    private final Map<String, TrinketInventory> inventories = new LinkedHashMap<>();

    public TrinketAttachment() {
        inventories.put("head/hat", new TrinketInventory(1));
        inventories.put("chest/necklace", new TrinketInventory(1));
        inventories.put("hand/ring", new TrinketInventory(2));
    }

    public Map<String, TrinketInventory> getInventories() {
        return inventories;
    }

    public TrinketInventory getInventory(String slotId) {
        return inventories.get(slotId);
    }
}
