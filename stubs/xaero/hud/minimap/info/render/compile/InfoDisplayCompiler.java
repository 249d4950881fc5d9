// Stand-in for Xaero's Minimap and World Map, not its code: see the class comment.
package xaero.hud.minimap.info.render.compile;

/** Stand-in for Xaero's minimap info display compiler. */
public class InfoDisplayCompiler {}
