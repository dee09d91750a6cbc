// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants: key codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_G = 71;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM, MOUSE
    }
}
