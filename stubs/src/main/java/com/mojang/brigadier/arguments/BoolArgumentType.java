// Stand-in for Mojang's Brigadier com.mojang.brigadier.arguments.BoolArgumentType: true or false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    /**
     * Takes the whole token as a String; Brigadier's parse reads from a StringReader instead.
     */
    @Override
    public Boolean parse(String token) throws CommandSyntaxException {
        if (token.equals("true") || token.equals("false")) return Boolean.parseBoolean(token);
        throw new CommandSyntaxException("Invalid boolean, expected true or false but found '" + token + "'");
    }
}
