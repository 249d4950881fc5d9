package civil.map;

/** Map load/find traces; set {@link #ON} false for quiet. */
public final class CivilMapTrace {
    /** Trace: false = quiet. */
    public static final boolean ON = false;
    private CivilMapTrace() {}

    public static void log(String message, Object... args) {
        if (!ON) return;
        // With no args the message prints as-is, so a stray % cannot throw.
        String text = (args == null || args.length == 0) ? message : String.format(message, args);
        System.err.println("[CIVIL MAP] " + text);
    }
}
