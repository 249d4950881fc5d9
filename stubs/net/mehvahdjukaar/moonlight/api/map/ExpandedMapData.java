// Stand-in for Moonlight, not its code: see the class comment.
package net.mehvahdjukaar.moonlight.api.map;

/** Stand-in for Moonlight's ExpandedMapData: map data that carries Moonlight's custom map data. */
public interface ExpandedMapData {}
