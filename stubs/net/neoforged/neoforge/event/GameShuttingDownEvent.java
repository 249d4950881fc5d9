package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's event posted when the game shuts down. */
public class GameShuttingDownEvent extends Event {}
