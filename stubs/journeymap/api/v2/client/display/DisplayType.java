// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.api.v2.client.display;

/** Stand-in for JourneyMap's display types. */
public enum DisplayType {
    Polygon
}
