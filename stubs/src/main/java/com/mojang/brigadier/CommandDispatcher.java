// Stand-in for Brigadier's CommandDispatcher: literal commands without arguments.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) { roots.put(command.getLiteral(), command); return command; }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Only the whole trimmed input matched against a root literal can run; real Brigadier
        // parses arguments and child nodes.
        LiteralArgumentBuilder<S> node = roots.get(input.trim());
        if (node == null || node.getCommand() == null || !node.getRequirement().test(source)) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
