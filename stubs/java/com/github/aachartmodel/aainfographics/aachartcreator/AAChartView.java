/* Stand-in for com.github.aachartmodel (not served): a plain view that keeps the chart model it is given and
 * draws its first series as a line. */
package com.github.aachartmodel.aainfographics.aachartcreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AAChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AAChartModel chartModel;

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    public AAChartModel getChartModel() {
        return chartModel;
    }

    public void aa_drawChartWithChartOptions(AAOptions options) {
        aa_refreshChartWithChartModel(options.chartModel);
    }

    public void aa_updateChartWithOptions(AAOptions options, boolean redraw) {
        chartModel = options.chartModel;
        if (redraw) invalidate();
    }

    public void aa_refreshChartWithChartModel(AAChartModel chartModel) {
        this.chartModel = chartModel;
        invalidate();
    }

    /**
     * Draws only the first series as segments scaled from zero to its largest value, at least 1,
     * with no axes, labels or legend; the library renders the whole chart in a web view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (chartModel == null || chartModel.series == null || chartModel.series.length == 0) return;
        AASeriesElement series = (AASeriesElement) chartModel.series[0];
        if (series.data == null || series.data.length < 2) return;
        float max = 1;
        for (Object value : series.data) if (value instanceof Number) max = Math.max(max, ((Number) value).floatValue());
        paint.setColor(series.color == null ? Color.BLUE : Color.parseColor(series.color));
        float step = getWidth() / (float) (series.data.length - 1);
        for (int i = 1; i < series.data.length; i++) {
            canvas.drawLine(step * (i - 1), y(series.data[i - 1], max), step * i, y(series.data[i], max), paint);
        }
    }

    private float y(Object value, float max) {
        return getHeight() - (value instanceof Number ? ((Number) value).floatValue() : 0) / max * getHeight();
    }
}
