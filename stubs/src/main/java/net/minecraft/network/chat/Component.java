// Stand-in for Minecraft's net.minecraft.network.chat.Component: plain chat text; colours are not shown here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting style) {
        return this;
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
