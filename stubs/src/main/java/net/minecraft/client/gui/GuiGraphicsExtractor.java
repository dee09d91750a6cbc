// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: drawing calls; nothing is drawn here.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
    }
}
