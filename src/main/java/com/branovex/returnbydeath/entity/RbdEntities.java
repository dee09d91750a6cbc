/*
 * Defines the Shadow Witch entity type and registers it under returnbydeath:shadow_witch. It is a
 * monster-category mob 0.6 blocks wide and 1.95 tall, and its instances come from
 * ShadowWitchEntity's constructor. register also gives the type the vanilla witch's attributes,
 * such as maximum health and movement speed, which Minecraft requires for each living entity type.
 */
package com.branovex.returnbydeath.entity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Witch;

public final class RbdEntities {
    public static final Identifier SHADOW_WITCH_ID = Identifier.fromNamespaceAndPath("returnbydeath", "shadow_witch");
    public static final ResourceKey<EntityType<?>> SHADOW_WITCH_KEY = ResourceKey.create(Registries.ENTITY_TYPE, SHADOW_WITCH_ID);
    public static final EntityType<ShadowWitchEntity> SHADOW_WITCH = EntityType.Builder.of(ShadowWitchEntity::new, MobCategory.MONSTER)
        .sized(0.6F, 1.95F)
        .build(SHADOW_WITCH_KEY);

    private RbdEntities() {
    }

    public static void register() {
        Registry.register(BuiltInRegistries.ENTITY_TYPE, SHADOW_WITCH_ID, SHADOW_WITCH);
        FabricDefaultAttributeRegistry.register(SHADOW_WITCH, Witch.createAttributes());
    }
}
