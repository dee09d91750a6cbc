// Stand-in for Minecraft's net.minecraft.world.level.storage.ServerLevelData: the server's writable world data.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    void setGameTime(long gameTime);
}
