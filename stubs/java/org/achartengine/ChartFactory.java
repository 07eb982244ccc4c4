// Stands in for the charting library's factory (only the pie chart).
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {
	public static GraphicalView getPieChartView(Context context, CategorySeries dataset,
			DefaultRenderer renderer) {
		// No check here that the series has as many items as the renderer has series renderers,
		// unlike AChartEngine, which throws IllegalArgumentException for such a pair.
		return new GraphicalView(context, dataset, renderer);
	}
}
