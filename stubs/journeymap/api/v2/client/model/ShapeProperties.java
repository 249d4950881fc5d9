// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.api.v2.client.model;

/** Stand-in for JourneyMap's ShapeProperties: fill and stroke. */
public class ShapeProperties {
    private int fillColor;
    private float fillOpacity;
    private float strokeOpacity;
    private float strokeWidth;

    public ShapeProperties setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public ShapeProperties setFillOpacity(float fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public ShapeProperties setStrokeOpacity(float strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
        return this;
    }

    public ShapeProperties setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getFillOpacity() {
        return fillOpacity;
    }
}
