// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent: where the mouse was pressed.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
