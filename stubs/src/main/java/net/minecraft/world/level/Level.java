// Stand-in for Minecraft's net.minecraft.world.level.Level: a flat world of blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.parse("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.parse("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.parse("the_end"));
    /** Blocks below this height are ground: grass on top of stone; air above. */
    private static final int GROUND_HEIGHT = 64;

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final ServerLevelData levelData;
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, ServerLevelData levelData) {
        this.server = server;
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.levelData = levelData;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionType;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    /**
     * Unchanged positions follow a fixed layering with no build limits: y 62 and below is stone, y
     * 63 grass, y 64 and up air, where Minecraft gives void air outside the build height.
     */
    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        if (changed != null) return changed;
        if (pos.getY() < GROUND_HEIGHT - 1) return Blocks.STONE.defaultBlockState();
        return pos.getY() == GROUND_HEIGHT - 1 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** Sets the block; a new kind of block drops the old block entity and brings its own. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        changedBlocks.put(pos, state);
        // The flags are ignored: no neighbour updates, placement hooks or client updates happen.
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
            if (blockEntity != null) setBlockEntity(blockEntity);
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The whole flat world is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    /**
     * A no-op returning nothing, where Minecraft loads and returns the chunk.
     */
    public void getChunk(int chunkX, int chunkZ) {
    }

    /**
     * The heightmap type is ignored: it gives one above the highest non-air block from y 319 down,
     * so an untouched column gives 64, and an all-air one gives -64.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = 319; y >= -64; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return -64;
    }

    /**
     * Prints a line instead of sending the sound to players.
     */
    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        System.out.println("[sound] " + sound.location() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return getEntitiesOfClass(Entity.class, box, entity -> entity != except && predicate.test(entity));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!type.isInstance(entity) || entity.isRemoved() || !entity.getBoundingBox().intersects(box)) continue;
            T typed = type.cast(entity);
            if (predicate.test(typed)) found.add(typed);
        }
        return found;
    }

    /** Adds the entity, unless one with the same UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        for (Entity present : entities) {
            if (present.getUUID().equals(entity.getUUID())) return false;
        }
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
