/*
 * Records an entity's motion, health, effects, targeting, anger, villager and container state into
 * a plain object, and writes that state back onto an entity later. capture reads each group of
 * state inside its own try block, so a failure in one group leaves only that group at its default.
 * applyTo replays the groups in a fixed order: living and targeting state, then villager identity,
 * then trades, then container contents. Sentinel defaults (-1, Long.MIN_VALUE, Integer.MIN_VALUE,
 * null, an empty list) mark values that were never captured, and the apply methods skip them or
 * substitute a default. Engine fields without accessors are reached through private reflection
 * helpers that search the class hierarchy by name and swallow every failure.
 */
package com.branovex.returnbydeath.data;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/*
 * Besides position and rotation, the snapshot keeps state that players notice when it disappears:
 * merchant trades, container contents and basic living/mob targeting state.
 */
public class EntitySnapshotData {
    /**
     * Key of the level the entity was in at capture time. Like every field marked transient, it is
     * left out by default Java serialization. No apply method here writes it back.
     */
    public transient ResourceKey<Level> dimension;
    public transient EntityType<?> type;

    /**
     * UUID of the captured entity. It is recorded only; none of the apply methods compare it with,
     * or assign it to, the target entity.
     */
    public UUID originalUuid;
    /**
     * Position and rotation are read at capture time, but no apply method here moves or turns the
     * entity.
     */
    public double x, y, z;
    public float yRot, xRot;

    // Includes fire/freeze/fall state.
    public float livingHealth = -1.0F;
    public float livingAbsorption = 0.0F;
    /**
     * -1 means the air supply was not captured; applyLivingState sets air only when the value is
     * zero or more.
     */
    public int livingAirSupply = -1;
    public int livingFireTicks = 0;
    public int livingFrozenTicks = 0;
    public float livingFallDistance = 0.0F;

    /**
     * Starts as zero so a snapshot whose capture failed still applies a stationary velocity;
     * applyLivingState also treats null as zero.
     */
    public transient Vec3 deltaMovement = Vec3.ZERO;
    /**
     * Holds copies of the effects, not the live instances, so effects that keep ticking on the
     * entity do not change the snapshot.
     */
    public final transient List<MobEffectInstance> livingEffects = new ArrayList<>();
    /**
     * Only the UUID is kept. On apply it is resolved only against online players, so any other
     * target is dropped.
     */
    public UUID mobTargetUuid;
    public UUID neutralAngerTargetUuid;
    /**
     * Long.MIN_VALUE marks "not captured"; it is restored as 0 instead of being written as-is.
     */
    public long neutralAngerEndTime = Long.MIN_VALUE;

    /**
     * A copy taken at capture time and copied again on each apply, so one snapshot can be applied
     * more than once.
     */
    public transient MerchantOffers merchantOffers;
    public transient VillagerData villagerData;
    /**
     * A null memory position is not skipped: setGlobalPosMemory erases that memory on the target
     * villager.
     */
    public transient GlobalPos villagerJobSite;
    public transient GlobalPos villagerHome;
    public transient GlobalPos villagerMeetingPoint;
    public transient GlobalPos villagerPotentialJobSite;
    public transient GossipContainer villagerGossips;
    /**
     * -1 means no XP was captured; every XP restore checks for a value of zero or more.
     */
    public int villagerXp = -1;
    /**
     * One entry per container slot, in slot order, with empty slots stored as ItemStack.EMPTY.
     */
    public final transient List<ItemStack> containerItems = new ArrayList<>();

    /**
     * The three restock values use MIN_VALUE sentinels. These are also the reflection fallbacks,
     * so a missing field ends up skipped on apply.
     */
    public long villagerLastRestockGameTime = Long.MIN_VALUE;
    public int villagerNumberOfRestocksToday = Integer.MIN_VALUE;
    public long villagerLastRestockCheckDay = Long.MIN_VALUE;

    /**
     * Builds a snapshot from a live entity. Each instanceof branch fills only the fields for that
     * kind of entity, and the fields of unmatched kinds keep their sentinels.
     */
    public static EntitySnapshotData capture(Entity entity) {
        EntitySnapshotData out = new EntitySnapshotData();
        out.dimension = entity.level().dimension();
        out.type = entity.getType();
        out.originalUuid = entity.getUUID();
        out.x = entity.getX();
        out.y = entity.getY();
        out.z = entity.getZ();
        out.yRot = entity.getYRot();
        out.xRot = entity.getXRot();

        // If any getter in this group throws, the getters that already ran keep their values and
        // the rest keep their defaults.
        try {
            out.deltaMovement = entity.getDeltaMovement();
            out.livingFireTicks = entity.getRemainingFireTicks();
            out.livingAirSupply = entity.getAirSupply();
            out.livingFrozenTicks = entity.getTicksFrozen();
            // The fall distance is stored as a float whatever the field's declared type.
            out.livingFallDistance = (float) entity.fallDistance;
        } catch (Throwable ignored) {
        }

        if (entity instanceof LivingEntity living) {
            try {
                out.livingHealth = living.getHealth();
                out.livingAbsorption = living.getAbsorptionAmount();
                for (MobEffectInstance effect : living.getActiveEffects()) {
                    // The copy constructor keeps the duration and amplifier as they are at this
                    // moment.
                    out.livingEffects.add(new MobEffectInstance(effect));
                }
            } catch (Throwable ignored) {
            }
        }

        if (entity instanceof Mob mob) {
            try {
                LivingEntity target = mob.getTarget();
                // When the mob has no target, the UUID stays null, which tells applyLivingState
                // and the tamed-animal branch to clear targeting.
                if (target != null) out.mobTargetUuid = target.getUUID();
            } catch (Throwable ignored) {
            }
        }

        if (entity instanceof NeutralMob neutral) {
            try {
                out.neutralAngerEndTime = neutral.getPersistentAngerEndTime();
                EntityReference<LivingEntity> angerTarget = neutral.getPersistentAngerTarget();
                // The anger end time can be captured while the target stays null. In that case
                // apply clears all anger and ignores the end time.
                if (angerTarget != null) out.neutralAngerTargetUuid = angerTarget.getUUID();
            } catch (Throwable ignored) {
            }
        }

        if (entity instanceof AbstractVillager abstractVillager) {
            try {
                // Copied so that later trading with the live villager does not change the stored
                // offers.
                out.merchantOffers = abstractVillager.getOffers().copy();
                out.villagerXp = abstractVillager.getVillagerXp();
            } catch (Throwable ignored) {
            }
        }

        if (entity instanceof Container container) {
            try {
                // Every slot is recorded, including empty ones. For example, a 27-slot container
                // gives 27 list entries, so slot positions survive the round trip.
                for (int slot = 0; slot < container.getContainerSize(); ++slot) {
                    ItemStack stack = container.getItem(slot);
                    out.containerItems.add(stack == null ? ItemStack.EMPTY : stack.copy());
                }
            } catch (Throwable ignored) {
            }
        }

        if (entity instanceof Villager villager) {
            try {
                // The data object is stored directly, not copied.
                out.villagerData = villager.getVillagerData();
            } catch (Throwable ignored) {
            }

            try {
                // A missing memory becomes null, and on apply that null erases the memory instead
                // of leaving the target's own value.
                out.villagerJobSite = villager.getBrain()
                        .getMemory(MemoryModuleType.JOB_SITE)
                        .orElse(null);
            } catch (Throwable ignored) {
            }

            try {
                out.villagerHome = villager.getBrain()
                        .getMemory(MemoryModuleType.HOME)
                        .orElse(null);
            } catch (Throwable ignored) {
            }

            try {
                out.villagerMeetingPoint = villager.getBrain()
                        .getMemory(MemoryModuleType.MEETING_POINT)
                        .orElse(null);
            } catch (Throwable ignored) {
            }

            try {
                out.villagerPotentialJobSite = villager.getBrain()
                        .getMemory(MemoryModuleType.POTENTIAL_JOB_SITE)
                        .orElse(null);
            } catch (Throwable ignored) {
            }

            try {
                // The gossip container is copied so later reputation changes on the live villager
                // stay out of the snapshot.
                out.villagerGossips = villager.getGossips().copy();
            } catch (Throwable ignored) {
            }

            try {
                // These values have no getters used here, so they are read by reflection. Each
                // read falls back to its sentinel when the field is not found or cannot be read.
                out.villagerLastRestockGameTime = getLongField(villager, "lastRestockGameTime", Long.MIN_VALUE);
                out.villagerNumberOfRestocksToday = getIntField(villager, "numberOfRestocksToday", Integer.MIN_VALUE);
                out.villagerLastRestockCheckDay = getLongField(villager, "lastRestockCheckDay", Long.MIN_VALUE);
            } catch (Throwable ignored) {
            }
        }

        return out;
    }

    /**
     * Container contents are applied last. Each step swallows its own failures, so a failure in
     * one step never stops the steps after it.
     */
    public void applyTo(Entity entity) {
        applyLivingState(entity);
        applyVillagerIdentity(entity);
        applyVillagerTrades(entity);
        applyContainerInventory(entity);
    }

    public void applyContainerInventory(Entity entity) {
        if (!(entity instanceof Container container)) return;
        // An empty snapshot list leaves the target's current contents untouched instead of
        // clearing them.
        if (containerItems.isEmpty()) return;

        try {
            // Clearing first means any slot the snapshot does not cover ends up empty, not holding
            // the target's old items.
            container.clearContent();
            // Example: 27 stored entries into a 9-slot container restores the first 9 entries and
            // drops the rest. 9 entries into 27 slots leaves slots 9 to 26 empty after the clear.
            int slots = Math.min(container.getContainerSize(), containerItems.size());
            for (int slot = 0; slot < slots; ++slot) {
                ItemStack stack = containerItems.get(slot);
                container.setItem(slot, stack == null ? ItemStack.EMPTY : stack.copy());
            }
            // Marks the container dirty after the bulk write.
            container.setChanged();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Restores motion, fire, air, freezing, fall, health and effects. It then resets combat memory
     * and sets targeting and anger from the stored UUIDs, clearing them where none was stored.
     */
    public void applyLivingState(Entity entity) {
        // Movement/fire state applies to all entity types; container contents are applied separately.
        try {
            entity.setDeltaMovement(deltaMovement == null ? Vec3.ZERO : deltaMovement);
            entity.setRemainingFireTicks(livingFireTicks);
            if (livingAirSupply >= 0) entity.setAirSupply(livingAirSupply);
            entity.setTicksFrozen(livingFrozenTicks);
            entity.fallDistance = livingFallDistance;
        } catch (Throwable ignored) {
        }

        if (entity instanceof LivingEntity living) {
            try {
                // A stored health of zero or less (including the -1 default) becomes full health.
                // The result is then capped at max health and kept at least 1. With max 20: -1
                // gives 20, 0.5 gives 1, and 30 gives 20.
                living.setHealth(Math.max(1.0F, Math.min(living.getMaxHealth(), livingHealth <= 0.0F ? living.getMaxHealth() : livingHealth)));
                // A negative stored absorption is written as 0.
                living.setAbsorptionAmount(Math.max(0.0F, livingAbsorption));
            } catch (Throwable ignored) {
            }

            try {
                // Clearing first removes effects the entity gained after the capture. Fresh copies
                // are added so the stored list stays reusable.
                living.removeAllEffects();
                for (MobEffectInstance effect : livingEffects) {
                    living.addEffect(new MobEffectInstance(effect));
                }
            } catch (Throwable ignored) {
            }

            // Forget the last attacker and the last attacked mob.
            try {
                living.setLastHurtByMob(null);
            } catch (Throwable ignored) {
            }

            try {
                living.setLastHurtMob(null);
            } catch (Throwable ignored) {
            }

            // Reset the remaining combat memory and hurt timers directly on the LivingEntity fields.
            try {
                // Each helper swallows its own failures, so a field name that is not found skips
                // only that one field and the remaining resets still run.
                setObjectField(living, "lastHurtByPlayer", null);
                setIntField(living, "lastHurtByPlayerMemoryTime", 0);
                setObjectField(living, "lastHurtByMob", null);
                setIntField(living, "lastHurtByMobTimestamp", 0);
                setObjectField(living, "lastHurtMob", null);
                setIntField(living, "lastHurtMobTimestamp", 0);
                setFloatField(living, "lastHurt", 0.0F);
                setIntField(living, "hurtTime", 0);
                setIntField(living, "hurtDuration", 0);
                setIntField(living, "invulnerableTime", 0);
            } catch (Throwable ignored) {
            }
        }

        // The stored target is restored only if it is an online player; otherwise the target is cleared.
        if (entity instanceof Mob mob) {
            try {
                LivingEntity restoredTarget = null;
                if (mobTargetUuid != null) {
                    // With no server available, the lookup yields null and the target is cleared.
                    Entity targetEntity = entity.level().getServer() == null
                            ? null
                            : entity.level().getServer().getPlayerList().getPlayer(mobTargetUuid);
                    // Only a player found online is restored. A stored non-player or offline
                    // target becomes null, which clears the mob's target.
                    if (targetEntity instanceof LivingEntity livingTarget) {
                        restoredTarget = livingTarget;
                    }
                }

                mob.setTarget(restoredTarget);

                if (restoredTarget == null) {
                    // Stop any path still leading to the old target.
                    try {
                        mob.getNavigation().stop();
                    } catch (Throwable ignored) {
                    }

                    // Clear the target field directly as well.
                    try {
                        setObjectField(mob, "target", null);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // Clear persistent anger if none was stored; otherwise restore the stored anger state.
        if (entity instanceof NeutralMob neutral) {
            try {
                // Stored anger is restored only when an anger target UUID was captured. An end
                // time without a target counts as no anger.
                if (neutralAngerTargetUuid == null) {
                    clearNeutralAggression(entity, neutral);
                } else {
                    // Example: a never-captured end time of Long.MIN_VALUE is written as 0.
                    neutral.setPersistentAngerEndTime(neutralAngerEndTime == Long.MIN_VALUE ? 0L : neutralAngerEndTime);
                    neutral.setPersistentAngerTarget(EntityReference.of(neutralAngerTargetUuid));
                }
            } catch (Throwable ignored) {
            }
        }

        // Iron Golems without stored anger lose their target, attacker, anger and running target goals.
        if (entity instanceof IronGolem golem && neutralAngerTargetUuid == null) {
            try {
                // These calls run only when no anger target was stored, after the NeutralMob
                // branch above has already handled the golem if it matched.
                golem.setTarget(null);
                golem.setLastHurtByMob(null);
                golem.setPersistentAngerTarget(null);
                golem.setPersistentAngerEndTime(0L);
                golem.getNavigation().stop();
                stopMobTargetGoals(golem);
            } catch (Throwable ignored) {
            }
        }

        // Tamed animals without a stored target drop their target and stop moving toward it.
        if (entity instanceof TamableAnimal && mobTargetUuid == null) {
            // This uses mobTargetUuid, not the anger UUID, so a tamed animal whose stored player
            // target could not be found is cleared here.
            try {
                if (entity instanceof Mob mob) {
                    mob.setTarget(null);
                    mob.getNavigation().stop();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /** Clears persistent anger, the current target and running target goals. */
    private static void clearNeutralAggression(Entity entity, NeutralMob neutral) {
        // Each call has its own try, so a call that throws does not skip the calls after it.
        try {
            neutral.setPersistentAngerEndTime(0L);
        } catch (Throwable ignored) {
        }

        try {
            neutral.setPersistentAngerTarget(null);
        } catch (Throwable ignored) {
        }

        try {
            neutral.setTarget(null);
        } catch (Throwable ignored) {
        }

        try {
            neutral.setLastHurtByMob(null);
        } catch (Throwable ignored) {
        }

        try {
            neutral.forgetCurrentTargetAndRefreshUniversalAnger();
        } catch (Throwable ignored) {
        }

        try {
            // The mob-level clearing repeats the target reset through the Mob API and stops
            // pathing, which the NeutralMob calls above do not do.
            if (entity instanceof Mob mob) {
                mob.setTarget(null);
                mob.getNavigation().stop();

                // Overridden setTarget implementations may not clear the field, so clear it directly.
                setObjectField(mob, "target", null);

                // Stop target goals that are still running.
                stopMobTargetGoals(mob);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Stops the running goals of the mob's target selector. */
    private static void stopMobTargetGoals(Mob mob) {
        try {
            // The selector field is looked up by name from the runtime class upward. If it is not
            // found, the outer catch makes the whole method do nothing.
            Field field = findField(mob.getClass(), "targetSelector");
            field.setAccessible(true);
            Object selectorObj = field.get(mob);

            // This type check also rejects a null field value.
            if (selectorObj instanceof GoalSelector selector) {
                for (WrappedGoal goal : selector.getAvailableGoals()) {
                    // A goal whose stop throws does not prevent the remaining running goals from
                    // stopping.
                    try {
                        if (goal.isRunning()) {
                            goal.stop();
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Villager data is written only when it was captured. The four memories are always written,
     * and null erases them.
     */
    public void applyVillagerIdentity(Entity entity) {
        if (entity instanceof Villager villager) {
            try {
                if (villagerData != null) villager.setVillagerData(villagerData);
            } catch (Throwable ignored) {
            }

            // Restore or erase the job site, home, meeting point and potential job site memories.
            try {
                setGlobalPosMemory(villager, MemoryModuleType.JOB_SITE, villagerJobSite);
                setGlobalPosMemory(villager, MemoryModuleType.HOME, villagerHome);
                setGlobalPosMemory(villager, MemoryModuleType.MEETING_POINT, villagerMeetingPoint);
                setGlobalPosMemory(villager, MemoryModuleType.POTENTIAL_JOB_SITE, villagerPotentialJobSite);
            } catch (Throwable ignored) {
            }
        }

        if (entity instanceof AbstractVillager abstractVillager) {
            try {
                // Restores the captured XP through overrideXp when it was captured.
                if (villagerXp >= 0) abstractVillager.overrideXp(villagerXp);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * A Villager matches both branches, so its offers and XP are written through both the Villager
     * setters and the AbstractVillager overrides. The override calls run last.
     */
    public void applyVillagerTrades(Entity entity) {
        if (entity instanceof Villager villager) {
            try {
                // The stored offers are copied again so that later trades with the target do not
                // change the snapshot.
                if (merchantOffers != null) villager.setOffers(merchantOffers.copy());
            } catch (Throwable ignored) {
            }

            try {
                if (villagerGossips != null) villager.setGossips(villagerGossips.copy());
            } catch (Throwable ignored) {
            }

            try {
                if (villagerXp >= 0) villager.setVillagerXp(villagerXp);
            } catch (Throwable ignored) {
            }

            // The vanilla restock timers are restored together with the trades.
            try {
                // Each restock value is written only if capture read it successfully, that is,
                // when it is not its sentinel.
                if (villagerLastRestockGameTime != Long.MIN_VALUE) {
                    setLongField(villager, "lastRestockGameTime", villagerLastRestockGameTime);
                }

                if (villagerNumberOfRestocksToday != Integer.MIN_VALUE) {
                    setIntField(villager, "numberOfRestocksToday", villagerNumberOfRestocksToday);
                }

                if (villagerLastRestockCheckDay != Long.MIN_VALUE) {
                    setLongField(villager, "lastRestockCheckDay", villagerLastRestockCheckDay);
                }
            } catch (Throwable ignored) {
            }
        }

        if (entity instanceof AbstractVillager abstractVillager) {
            try {
                if (merchantOffers != null) abstractVillager.overrideOffers(merchantOffers.copy());
            } catch (Throwable ignored) {
            }

            try {
                if (villagerXp >= 0) abstractVillager.overrideXp(villagerXp);
            } catch (Throwable ignored) {
            }

            try {
                // This is the same object as abstractVillager, seen through the Villager type.
                if (entity instanceof Villager realVillager && villagerXp >= 0) {
                    realVillager.overrideXp(villagerXp);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Restores only the villager's trading XP.
     */
    public void applyVillagerXpOnly(Entity entity) {
        // Writes only XP, through the same two calls used in applyVillagerTrades. Offers, gossips
        // and restock timers are left as they are.
        if (entity instanceof Villager villager) {
            try {
                if (villagerXp >= 0) villager.setVillagerXp(villagerXp);
            } catch (Throwable ignored) {
            }
        }

        if (entity instanceof AbstractVillager abstractVillager) {
            try {
                if (villagerXp >= 0) abstractVillager.overrideXp(villagerXp);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Any failure, such as a field that is not found, the wrong type or refused access, returns
     * the fallback instead of throwing.
     */
    private static long getLongField(Object target, String name, long fallback) {
        try {
            Field field = findField(target.getClass(), name);
            field.setAccessible(true);
            return field.getLong(target);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int getIntField(Object target, String name, int fallback) {
        try {
            Field field = findField(target.getClass(), name);
            field.setAccessible(true);
            return field.getInt(target);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Failures are swallowed, so a field that is not found leaves the value unchanged without any
     * signal.
     */
    private static void setLongField(Object target, String name, long value) {
        try {
            Field field = findField(target.getClass(), name);
            field.setAccessible(true);
            field.setLong(target, value);
        } catch (Throwable ignored) {
        }
    }

    private static void setIntField(Object target, String name, int value) {
        try {
            Field field = findField(target.getClass(), name);
            field.setAccessible(true);
            field.setInt(target, value);
        } catch (Throwable ignored) {
        }
    }

    private static void setFloatField(Object target, String name, float value) {
        try {
            Field field = findField(target.getClass(), name);
            field.setAccessible(true);
            field.setFloat(target, value);
        } catch (Throwable ignored) {
        }
    }

    private static void setObjectField(Object target, String name, Object value) {
        try {
            Field field = findField(target.getClass(), name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Searches from the given class up to Object. The first class that declares the name wins, so
     * a subclass field hides a superclass field with the same name.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        // This is reached only after every class in the chain lacks the field. The caller's catch
        // turns it into a fallback or a no-op.
        throw new NoSuchFieldException(name);
    }

    /**
     * Writes the position into the brain memory, or erases that memory when the position is null.
     */
    private static void setGlobalPosMemory(
            Villager villager,
            MemoryModuleType<GlobalPos> memory,
            GlobalPos pos
    ) {
        if (pos != null) {
            villager.getBrain().setMemory(memory, pos);
        } else {
            villager.getBrain().eraseMemory(memory);
        }
    }
}
