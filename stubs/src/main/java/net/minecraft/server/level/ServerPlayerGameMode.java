// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: breaking and using blocks, with Fabric's events.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Breaks the block and drops its item, unless a BEFORE listener cancels. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (state.isAir() || !PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            return false;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        ItemStack drop = new ItemStack(state.getBlock().asItem());
        if (!drop.isEmpty()) level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, drop));
        return true;
    }

    /**
     * Right-clicks a block. Fabric's UseBlockCallback decides first; then a container is used as
     * through its screen (not drawn here), and a block item is placed.
     */
    public InteractionResult useItemOn(ServerPlayer user, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(user, level, hand, hit);
        if (result != InteractionResult.PASS) return result;

        BlockPos pos = hit.getBlockPos();
        if (level.getBlockEntity(pos) instanceof Container container) return useContainer(container, stack);

        BlockPos placePos = pos.relative(hit.getDirection());
        if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem && level.getBlockState(placePos).isAir()) {
            level.setBlock(placePos, blockItem.getBlock().defaultBlockState(), 3);
            stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** One of the held item goes into the first empty slot; empty-handed, the player takes what the container holds. */
    InteractionResult useContainer(Container container, ItemStack held) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack inSlot = container.getItem(i);
            if (held.isEmpty()) {
                container.setItem(i, ItemStack.EMPTY);
                if (!inSlot.isEmpty()) player.getInventory().add(inSlot);
            } else if (inSlot.isEmpty()) {
                container.setItem(i, new ItemStack(held.getItem()));
                held.shrink(1);
                break;
            }
        }
        container.setChanged();
        return InteractionResult.SUCCESS;
    }
}
