// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, effects, damage and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final float maxHealth;
    private float health;
    private float absorptionAmount;
    private final List<MobEffectInstance> activeEffects = new ArrayList<>();
    private LivingEntity lastHurtByMob;
    private Entity lastHurtMob;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Fixed once from the default supplier; Minecraft reads a max health attribute that
        // modifiers can change.
        this.maxHealth = (float) DefaultAttributes.getSupplier(type).maxHealth();
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = amount;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // A new instance replaces any of the same effect outright; Minecraft merges them, keeping
        // the stronger or longer one.
        activeEffects.removeIf(active -> active.getEffect() == effect.getEffect());
        return activeEffects.add(effect);
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        this.sleepingPos = pos;
    }

    public void stopSleeping() {
        this.sleepingPos = null;
    }

    /** Takes the damage; at no health Fabric's ALLOW_DEATH is asked before the entity dies. */
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || isInvulnerable()) return false;
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        // Damage goes straight to health, ignoring armour and absorption, unlike Minecraft.
        setHealth(health - amount);
        if (isDeadOrDying() && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        // Removes the entity at once, without the death animation, drops or experience that
        // Minecraft gives.
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        Iterator<MobEffectInstance> it = activeEffects.iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) it.remove();
        }
    }
}
