/*
 * Handles a player's clicks on a Shadow Witch. On the first visit it unlocks the curse, unless the
 * unlock mode already unlocks everyone. Later visits raise the curse level by one, and the step
 * into level 5 can cost an item offering taken from the inventory. The entity callback and
 * interactWithNearest both lead into interact, which reads and writes the player's saved record
 * and marks it dirty. Most outcomes end with a shriek and particles at the witch, optional removal
 * and a checkpoint save. requirementText follows the same branches to say what the next visit will
 * do, without granting anything.
 */
package com.branovex.returnbydeath.world;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.data.PlayerRbdData;
import com.branovex.returnbydeath.data.RbdSavedData;
import com.branovex.returnbydeath.entity.ShadowWitchEntity;
import com.branovex.returnbydeath.event.CheckpointLogic;
import com.branovex.returnbydeath.event.EntityRewindManager;
import com.branovex.returnbydeath.event.RbdProgression;
import com.branovex.returnbydeath.util.RbdServerAccess;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class WitchInteractions {
    /**
     * Witches are also recognised by this text: isShadowWitch matches any entity whose custom name
     * contains it, and the spawner gives it to every witch it creates.
     */
    public static final String WITCH_NAME = "Shadow Witch";

    private WitchInteractions() {
    }

    public static void register() {
        // Only server-side main-hand clicks count, which ignores the off-hand repeat of the same
        // click. Every such entity click is recorded for rewind before the witch check. Returning
        // SUCCESS for a witch stops further handling of the click.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            EntityRewindManager.recordContainerEntityTouch(sp, entity);

            if (!isShadowWitch(entity)) return InteractionResult.PASS;
            interact(sp, entity);
            return InteractionResult.SUCCESS;
        });
    }

    public static boolean isShadowWitch(Entity entity) {
        return entity instanceof ShadowWitchEntity || (entity.getCustomName() != null && entity.getCustomName().getString().contains(WITCH_NAME));
    }

    public static void interact(ServerPlayer player, Entity witch) {
        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return;

        RbdSavedData saved = RbdSavedData.get(server);
        PlayerRbdData data = saved.getPlayer(player.getUUID());
        // The stored level is clamped before nextLevel is derived from it.
        data.rbdLevel = RbdProgression.clampLevel(data.rbdLevel);

        // A null unlock mode counts as automatic. In automatic mode, or with allReturnByDeath set,
        // every player is treated as unlocked and the contract branch is skipped.
        String mode = ReturnByDeathMod.CONFIG.unlockMode == null ? "automatic" : ReturnByDeathMod.CONFIG.unlockMode.toLowerCase(Locale.ROOT);
        boolean alreadyUnlocked = data.unlocked || ReturnByDeathMod.CONFIG.allReturnByDeath || mode.equals("automatic");

        if (!alreadyUnlocked) {
            data.unlocked = true;
            data.metWitch = true;
            // Unlocking lifts the level to at least 1 and keeps any higher level already stored.
            RbdProgression.setLevel(data, Math.max(1, data.rbdLevel));
            saved.dirty();
            actionBar(player, "You were not saved. You were claimed.", ChatFormatting.DARK_PURPLE);
            disappearThenCheckpoint(player, witch);
            return;
        }

        if (!ReturnByDeathMod.CONFIG.allowWitchStrengthening) {
            actionBar(player, "The Witch only watches.", ChatFormatting.GRAY);
            disappearThenCheckpoint(player, witch);
            return;
        }

        int max = RbdProgression.maxLevel();
        // At the cap the witch stays and no checkpoint is saved; only metWitch is recorded.
        if (data.rbdLevel >= max) {
            data.metWitch = true;
            saved.dirty();
            actionBar(player, "You have already sunk as deep as this curse allows.", ChatFormatting.DARK_PURPLE);
            return;
        }

        int nextLevel = data.rbdLevel + 1;
        // Only the step into level 5 or above can cost an offering.
        boolean finalUpgrade = nextLevel >= 5;

        if (finalUpgrade && ReturnByDeathMod.CONFIG.witchUpgradeRequiresOfferings) {
            Offering offering = offeringFor(nextLevel);
            // If the offering fails, nothing is consumed or saved, and the player sees the
            // requirement text. For example, going from level 4 to 5 needs level5OfferingCount of
            // level5OfferingItem.
            if (!consumeOffering(player, offering)) {
                actionBar(player, requirementText(player), ChatFormatting.GRAY);
                return;
            }
            actionBar(player, "The Witch accepts your final tribute.", ChatFormatting.DARK_PURPLE);
        } else {
            actionBar(player, "The Witch deepens your curse.", ChatFormatting.DARK_PURPLE);
        }

        RbdProgression.setLevel(data, nextLevel);
        data.metWitch = true;
        data.witchUpgradesReceived++;
        saved.dirty();

        // The level is read back after setLevel, so the message shows whatever setLevel actually
        // stored.
        if (data.rbdLevel >= 5) {
            actionBar(player, "RBD V awakened: Forbidden Authority. Press Unseen Hand key.", ChatFormatting.DARK_PURPLE);
        } else {
            actionBar(player, "Your curse deepens: " + RbdProgression.levelName(data.rbdLevel) + ".", ChatFormatting.GRAY);
        }

        disappearThenCheckpoint(player, witch);
    }

    public static void interactWithNearest(ServerPlayer player) {
        // The search box is the player's bounding box grown by 8 blocks on each side. The nearest
        // witch is picked by squared distance inside that box, not inside a sphere.
        Entity witch = nearestShadowWitch(player, 8.0D);
        if (witch == null) {
            actionBar(player, "No Shadow Witch is close enough.", ChatFormatting.GRAY);
            return;
        }
        interact(player, witch);
    }

    public static void tellRequirement(ServerPlayer player) {
        actionBar(player, requirementText(player), ChatFormatting.GRAY);
    }

    public static String requirementText(ServerPlayer player) {
        MinecraftServer server = RbdServerAccess.server(player);
        if (server == null) return "The Witch is silent.";

        PlayerRbdData data = RbdSavedData.get(server).getPlayer(player.getUUID());
        // This writes the clamped level back into the record but does not mark it dirty.
        data.rbdLevel = RbdProgression.clampLevel(data.rbdLevel);
        String mode = ReturnByDeathMod.CONFIG.unlockMode == null ? "automatic" : ReturnByDeathMod.CONFIG.unlockMode.toLowerCase(Locale.ROOT);
        boolean alreadyUnlocked = data.unlocked || ReturnByDeathMod.CONFIG.allReturnByDeath || mode.equals("automatic");

        if (!alreadyUnlocked) {
            return "Accept the contract. No offering is required for the first curse.";
        }
        if (!ReturnByDeathMod.CONFIG.allowWitchStrengthening) {
            return "The Witch only watches.";
        }
        if (data.rbdLevel >= RbdProgression.maxLevel()) {
            return "You have already sunk as deep as this curse allows.";
        }

        int nextLevel = data.rbdLevel + 1;
        // For example, at level 3 nextLevel is 4 and no tribute is named; at level 4 the level-5
        // offering is shown.
        if (nextLevel < 5) {
            return "No tribute is needed yet. Speak to the Witch and the curse will deepen to level " + nextLevel + ".";
        }

        Offering offering = offeringFor(nextLevel);
        return "Final tribute required: " + offering.count + "x " + offering.itemId + " to awaken RBD V.";
    }

    private static Entity nearestShadowWitch(ServerPlayer player, double radius) {
        if (!(player.level() instanceof ServerLevel level)) return null;
        List<Entity> entities = level.getEntities(player, player.getBoundingBox().inflate(radius), WitchInteractions::isShadowWitch);
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : entities) {
            double d = e.distanceToSqr(player);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    private static void saveWitchCheckpoint(ServerPlayer player) {
        CheckpointLogic.saveCheckpoint(player, true, "witch", ReturnByDeathMod.CONFIG.notifyCheckpoints);
    }

    private static void disappearThenCheckpoint(ServerPlayer player, Entity witch) {
        disappear(player, witch);
        saveWitchCheckpoint(player);
    }

    private static void disappear(ServerPlayer player, Entity witch) {
        if (player.level() instanceof ServerLevel level) {
            // The effects play at the witch's position before it may be discarded. They are a
            // low-pitched shriek and 90 particles spread around a point one block above its feet.
            level.playSound(null, witch.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.9F, 0.5F);
            level.sendParticles(ParticleTypes.SCULK_SOUL, witch.getX(), witch.getY() + 1.0D, witch.getZ(), 90, 1.2D, 1.0D, 1.2D, 0.02D);
        }
        if (ReturnByDeathMod.CONFIG.witchDisappearsAfterInteraction) witch.discard();
    }

    private static Offering offeringFor(int nextLevel) {
        return switch (nextLevel) {
            case 2 -> new Offering(ReturnByDeathMod.CONFIG.level2OfferingItem, ReturnByDeathMod.CONFIG.level2OfferingCount);
            case 3 -> new Offering(ReturnByDeathMod.CONFIG.level3OfferingItem, ReturnByDeathMod.CONFIG.level3OfferingCount);
            case 4 -> new Offering(ReturnByDeathMod.CONFIG.level4OfferingItem, ReturnByDeathMod.CONFIG.level4OfferingCount);
            // Any other value, including 5, falls through to the level-5 offering.
            default -> new Offering(ReturnByDeathMod.CONFIG.level5OfferingItem, ReturnByDeathMod.CONFIG.level5OfferingCount);
        };
    }

    private static boolean consumeOffering(ServerPlayer player, Offering offering) {
        // A count of zero or less means no tribute. An item id that is unknown or cannot be parsed
        // makes the offering impossible to pay.
        if (offering.count <= 0) return true;
        Item item = resolveItem(offering.itemId);
        if (item == null) return false;

        // The first pass counts across every slot, so nothing is removed unless the whole amount
        // is present. For example, needing 5 with stacks of 3 and 4 takes 3 from the first stack
        // and 2 from the second.
        int found = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.getItem() == item) found += stack.getCount();
        }
        if (found < offering.count) return false;

        int remaining = offering.count;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.getItem() == item) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
            }
        }
        return true;
    }

    private static Item resolveItem(String id) {
        try {
            // Identifier.parse throws on a malformed id; the catch turns that into null, the same
            // as a missing registry entry.
            Optional<Holder.Reference<Item>> ref = BuiltInRegistries.ITEM.get(Identifier.parse(id));
            return ref.isPresent() ? ref.get().value() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void actionBar(ServerPlayer player, String text, ChatFormatting color) {
        Component message = Component.literal(text).withStyle(color);
        try {
            // The true flag targets the action bar; if that call throws, the text goes to chat
            // instead.
            player.sendSystemMessage(message, true);
        } catch (Throwable ignored) {
            player.sendSystemMessage(message);
        }
    }

    /**
     * The item id is kept as a string, parsed only when the offering is paid, together with how
     * many to remove.
     */
    private record Offering(String itemId, int count) {
    }
}
