/* Stand-in for com.github.aachartmodel (not served): one data series of a chart. */
package com.github.aachartmodel.aainfographics.aachartcreator;

public class AASeriesElement {
    /**
     * Holds only these four of the library's series properties.
     */
    public String name;
    public Float lineWidth;
    public String color;
    public Object[] data;

    public AASeriesElement name(String name) { this.name = name; return this; }

    public AASeriesElement lineWidth(Float lineWidth) { this.lineWidth = lineWidth; return this; }

    public AASeriesElement color(String color) { this.color = color; return this; }

    public AASeriesElement data(Object[] data) { this.data = data; return this; }
}
