// Stand-in for Minecraft's net.minecraft.core.HolderLookup: the registry access handed to block entity saving.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
