/*
 * Declares three sound events under the mod's namespace and adds them to the game's sound event
 * registry. The events are created when the class loads, and each becomes usable by its identifier
 * only after register() has run.
 */
package com.branovex.returnbydeath.sound;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class RbdSounds {
    public static final Identifier RETURN_BY_DEATH_ID = Identifier.fromNamespaceAndPath("returnbydeath", "return_by_death");
    public static final Identifier RETURN_BY_DEATH_MERCY_ID = Identifier.fromNamespaceAndPath("returnbydeath", "return_by_death_mercy");
    public static final Identifier UNSEEN_HAND_ID = Identifier.fromNamespaceAndPath("returnbydeath", "unseen_hand");

    /**
     * A variable-range event has no fixed hearing distance. Its range follows the volume it is
     * played at.
     */
    public static final SoundEvent RETURN_BY_DEATH = SoundEvent.createVariableRangeEvent(RETURN_BY_DEATH_ID);
    public static final SoundEvent RETURN_BY_DEATH_MERCY = SoundEvent.createVariableRangeEvent(RETURN_BY_DEATH_MERCY_ID);
    public static final SoundEvent UNSEEN_HAND = SoundEvent.createVariableRangeEvent(UNSEEN_HAND_ID);

    private RbdSounds() {
    }

    /**
     * Each event is registered under the same identifier it was created with.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.SOUND_EVENT, RETURN_BY_DEATH_ID, RETURN_BY_DEATH);
        Registry.register(BuiltInRegistries.SOUND_EVENT, RETURN_BY_DEATH_MERCY_ID, RETURN_BY_DEATH_MERCY);
        Registry.register(BuiltInRegistries.SOUND_EVENT, UNSEEN_HAND_ID, UNSEEN_HAND);
    }
}
