// Stand-in for Trinkets Updated's eu.pb4.trinkets.api.TrinketsApi: one trinket attachment per player.
package eu.pb4.trinkets.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TrinketsApi {
    private static final Map<LivingEntity, TrinketAttachment> ATTACHMENTS = new WeakHashMap<>();

    private TrinketsApi() {
    }

    /** Players wear trinkets; other entities have none. */
    public static TrinketAttachment getAttachment(LivingEntity entity) {
        if (!(entity instanceof Player)) return null;
        return ATTACHMENTS.computeIfAbsent(entity, e -> new TrinketAttachment());
    }
}
