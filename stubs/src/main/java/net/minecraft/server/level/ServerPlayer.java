// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server; chat goes to the console.
package net.minecraft.server.level;

import java.util.Set;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Chat and action-bar text go to standard output here rather than to the player's client.
 */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        setPos(0.5D, 64.0D, 0.5D);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println("[" + getName().getString() + (overlay ? " action bar] " : "] ") + message.getString());
    }

    /**
     * The relatives set and setCamera are ignored, so x, y and z are always absolute here.
     */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        if (target != level) {
            level.removeEntity(this);
            level = target;
            target.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, server.getProfilePermissions(getName().getString()), false);
    }

    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return interactOn(entity, hand, ItemStack.EMPTY);
    }

    /** Right-clicks an entity holding the stack: Fabric's UseEntityCallback decides first, then a container entity is used as a chest. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, ItemStack held) {
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(this, level, hand, entity, new EntityHitResult(entity));
        return result == InteractionResult.PASS && entity instanceof Container container ? gameMode.useContainer(container, held) : result;
    }

    /** The inventory drops where the player fell, then the player respawns at the world spawn. */
    @Override
    public void die(DamageSource source) {
        // Death is handled at once on this same object: unlike Minecraft, there is no death
        // screen, keepInventory is not checked, no experience drops and no new ServerPlayer is
        // made on respawn.
        System.out.println("[server] " + getName().getString() + " died (" + source.getMsgId() + ")");
        for (ItemStack stack : getInventory().getItems()) {
            if (!stack.isEmpty()) level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), stack));
        }
        getInventory().clearContent();
        removeAllEffects();
        clearFire();
        stopSleeping();
        setHealth(getMaxHealth());
        getFoodData().setFoodLevel(20);
        getFoodData().setSaturation(5.0F);
        experienceLevel = 0;
        experienceProgress = 0.0F;
        totalExperience = 0;
        teleportTo(server.overworld(), 0.5D, 64.0D, 0.5D, Set.of(), 0.0F, 0.0F, false);
    }
}
