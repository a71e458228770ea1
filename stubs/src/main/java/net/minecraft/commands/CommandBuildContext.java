// Stand-in for Minecraft's CommandBuildContext (registry access for command arguments; none are used).
package net.minecraft.commands;

public interface CommandBuildContext { }
