/*
 * Static-only holder whose register method has an empty body.
 */
package com.branovex.returnbydeath.event;

public final class RbdGameRules {
    /**
     * Private constructor prevents instances of this class.
     */
    private RbdGameRules() {}

    public static void register() {
    }
}
