/*
 * Defines the mod's one item, a single-stack, fire-resistant sigil, and adds it to the game's item
 * registry. The item object is built when the class loads, and register() then publishes it under
 * the same identifier its key was made from.
 */
package com.branovex.returnbydeath.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class RbdItems {
    public static final Identifier WITCHS_SIGIL_ID = Identifier.fromNamespaceAndPath("returnbydeath", "witchs_sigil");
    /**
     * The key is built from the registry identifier so the id set on the item's properties matches
     * the name it is registered under.
     */
    public static final ResourceKey<Item> WITCHS_SIGIL_KEY = ResourceKey.create(Registries.ITEM, WITCHS_SIGIL_ID);
    public static final Item WITCHS_SIGIL = new WitchsSigilItem(
        new Item.Properties().setId(WITCHS_SIGIL_KEY).stacksTo(1).fireResistant()
    );

    private RbdItems() {
    }

    public static void register() {
        Registry.register(BuiltInRegistries.ITEM, WITCHS_SIGIL_ID, WITCHS_SIGIL);
    }
}
