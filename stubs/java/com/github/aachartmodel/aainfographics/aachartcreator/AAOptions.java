/* Stand-in for com.github.aachartmodel (not served): the drawing options made from a chart model. */
package com.github.aachartmodel.aainfographics.aachartcreator;

public class AAOptions {
    public final AAChartModel chartModel;

    public AAOptions(AAChartModel chartModel) {
        this.chartModel = chartModel;
    }
}
