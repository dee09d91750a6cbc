// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes: every living entity type must have some.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Witch;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.PLAYER, new AttributeSupplier.Builder(20.0D).build());
        put(EntityType.ZOMBIE, new AttributeSupplier.Builder(20.0D).build());
        put(EntityType.CREEPER, new AttributeSupplier.Builder(20.0D).build());
        put(EntityType.VILLAGER, new AttributeSupplier.Builder(20.0D).build());
        put(EntityType.IRON_GOLEM, new AttributeSupplier.Builder(100.0D).build());
        put(EntityType.WITCH, Witch.createAttributes().build());
    }

    private DefaultAttributes() {
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No default attributes for " + type);
        return supplier;
    }

    /**
     * Adds or replaces a type's entry at run time; Minecraft's own table is fixed when built.
     */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
