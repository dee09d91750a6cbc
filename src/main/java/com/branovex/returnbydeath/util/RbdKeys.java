/*
 * Converts dimension keys to and from text identifiers such as "minecraft:overworld". Missing,
 * blank or unreadable input falls back to the overworld.
 */
package com.branovex.returnbydeath.util;

import java.lang.reflect.Method;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class RbdKeys {
    private RbdKeys() {
    }

    /**
     * Tries two accessors by name at runtime, then parses the key's text form. Any exception or
     * null result moves on to the next step.
     */
    public static String dimensionToString(ResourceKey<Level> key) {
        if (key == null) {
            return "minecraft:overworld";
        }

        // Identifier value from ResourceKey, when available.
        try {
            Method m = key.getClass().getMethod("location");
            Object value = m.invoke(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Throwable ignored) {
        }

        try {
            Method m = key.getClass().getMethod("getValue");
            Object value = m.invoke(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Throwable ignored) {
        }

        // Fallback for formats like: ResourceKey[minecraft:dimension / minecraft:overworld]
        String raw = String.valueOf(key);
        int slash = raw.lastIndexOf('/');
        int end = raw.lastIndexOf(']');
        if (slash >= 0 && end > slash) {
            return raw.substring(slash + 1, end).trim();
        }
        // Text that has a colon but not that bracketed shape is returned as it is.
        return raw.contains(":") ? raw : "minecraft:overworld";
    }

    public static ResourceKey<Level> dimensionFromString(String id) {
        if (id == null || id.isBlank()) {
            id = "minecraft:overworld";
        }

        // Identifier.parse throws on text that is not a valid identifier.
        return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
    }
}
