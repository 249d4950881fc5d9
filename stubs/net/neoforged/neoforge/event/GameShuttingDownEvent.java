// Stand-in for NeoForge, not its code: see the class comment.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's event posted when the game shuts down. */
public class GameShuttingDownEvent extends Event {}
