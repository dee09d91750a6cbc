// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext: registry access while commands are built.
package net.minecraft.commands;

public interface CommandBuildContext {
}
