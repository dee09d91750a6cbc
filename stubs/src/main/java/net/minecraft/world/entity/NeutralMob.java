// Stand-in for Minecraft's net.minecraft.world.entity.NeutralMob: a mob that stays angry at whoever hurt it.
package net.minecraft.world.entity;

public interface NeutralMob {
    long getPersistentAngerEndTime();

    void setPersistentAngerEndTime(long endTime);

    EntityReference<LivingEntity> getPersistentAngerTarget();

    void setPersistentAngerTarget(EntityReference<LivingEntity> target);

    void setTarget(LivingEntity target);

    void setLastHurtByMob(LivingEntity mob);

    default void forgetCurrentTargetAndRefreshUniversalAnger() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setPersistentAngerEndTime(0L);
    }
}
