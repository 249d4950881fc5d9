// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.api.v2.client.event;

/** Stand-in for JourneyMap's mapping event: mapping of a dimension started or stopped. */
public class MappingEvent {
    public enum Stage {
        MAPPING_STARTED, MAPPING_STOPPED
    }

    private final Stage stage;

    public MappingEvent(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }
}
