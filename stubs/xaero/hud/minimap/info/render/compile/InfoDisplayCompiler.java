package xaero.hud.minimap.info.render.compile;

/** Stand-in for Xaero's minimap info display compiler. */
public class InfoDisplayCompiler {}
