// Stand-in for Mojang's Brigadier com.mojang.brigadier.CommandDispatcher: matches a command line word by word against the tree.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Splits on whitespace only, so an argument cannot be quoted or hold spaces; Brigadier
        // reads quoted strings.
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            // Takes the first child that matches in registration order, with no backtracking;
            // Brigadier tries a matching literal before any argument.
            node = match(candidates, word, source, arguments);
            candidates = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> candidates, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException argumentError = null;
        for (ArgumentBuilder<S, ?> candidate : candidates) {
            if (!candidate.getRequirement().test(source)) continue;
            if (candidate instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) return candidate;
            if (candidate instanceof RequiredArgumentBuilder<?, ?> required) {
                try {
                    arguments.put(required.getName(), required.getType().parse(word));
                    return candidate;
                } catch (CommandSyntaxException e) {
                    argumentError = e;
                }
            }
        }
        if (argumentError != null) throw argumentError;
        throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
