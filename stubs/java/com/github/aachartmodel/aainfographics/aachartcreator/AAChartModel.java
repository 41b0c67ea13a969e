/* Stand-in for com.github.aachartmodel (not served): the chart model the app builds and hands to AAChartView. */
package com.github.aachartmodel.aainfographics.aachartcreator;

import android.content.Context;

import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAScrollablePlotArea;

public class AAChartModel {
    /**
     * Every field starts null here, while the library's model has defaults, such as a line chart
     * with tooltip and legend shown.
     */
    public AAChartType chartType;
    public Boolean tooltipEnabled;
    public String title;
    public String yAxisTitle;
    public Boolean legendEnabled;
    public Boolean touchEventEnabled;
    public Float yAxisGridLineWidth;
    public Float xAxisGridLineWidth;
    public AAScrollablePlotArea scrollablePlotArea;
    public Object[] series;
    public String[] categories;
    public Float markerRadius;
    public AAChartAnimationType animationType;
    public Boolean xAxisVisible;
    public Boolean yAxisVisible;

    public AAChartModel series(Object[] series) { this.series = series; return this; }

    public AAChartModel categories(String[] categories) { this.categories = categories; return this; }

    public AAChartModel markerRadius(Float markerRadius) { this.markerRadius = markerRadius; return this; }

    public AAChartModel animationType(AAChartAnimationType animationType) { this.animationType = animationType; return this; }

    public AAChartModel xAxisVisible(Boolean xAxisVisible) { this.xAxisVisible = xAxisVisible; return this; }

    public AAChartModel yAxisVisible(Boolean yAxisVisible) { this.yAxisVisible = yAxisVisible; return this; }

    public AAChartModel xAxisGridLineWidth(Float width) { this.xAxisGridLineWidth = width; return this; }

    public AAChartModel yAxisGridLineWidth(Float width) { this.yAxisGridLineWidth = width; return this; }

    public static class Builder {
        private final AAChartModel model = new AAChartModel();

        public Builder(Context context) {}

        public Builder setChartType(AAChartType type) { model.chartType = type; return this; }

        public Builder setTooltipEnabled(boolean enabled) { model.tooltipEnabled = enabled; return this; }

        public Builder setTitle(String title) { model.title = title; return this; }

        public Builder setYAxisTitle(String title) { model.yAxisTitle = title; return this; }

        public Builder setLegendEnabled(boolean enabled) { model.legendEnabled = enabled; return this; }

        public Builder setTouchEventEnabled(boolean enabled) { model.touchEventEnabled = enabled; return this; }

        public Builder setYAxisGridLineWidth(float width) { model.yAxisGridLineWidth = width; return this; }

        public Builder setScrollablePlotArea(AAScrollablePlotArea area) { model.scrollablePlotArea = area; return this; }

        public Builder setSeries(AASeriesElement... series) { model.series = series; return this; }

        public AAChartModel build() { return model; }
    }
}
