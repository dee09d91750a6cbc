// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the runs and tests use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Only eight vanilla blocks are registered here, whereas Minecraft registers every vanilla block.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block GRASS_BLOCK = register("grass_block", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block TNT = register("tnt", new Block());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.parse(name), block);
    }
}
