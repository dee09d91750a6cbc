// Stand-in for Mojang's Brigadier com.mojang.brigadier.arguments.ArgumentType: reads one word of a command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
