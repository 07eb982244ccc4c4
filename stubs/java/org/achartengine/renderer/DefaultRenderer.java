// Stands in for the charting library's chart renderer: label style, margins, touch settings and the
// slice renderers. Title size, legend, pan and zoom settings are only kept (the pie draws no title,
// legend or zoom buttons and never pans).
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private int labelsColor = 0xFFAAAAAA;
	private boolean showLegend = true;
	private boolean clickEnabled;
	private int selectableBuffer = 15;
	private boolean panEnabled = true;
	private boolean zoomButtonsVisible;
	private boolean zoomEnabled = true;
	private int[] margins = { 20, 30, 10, 20 };
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	/** Pixels around the pie's edge that still count as a touch on it. */
	public int getSelectableBuffer() {
		return selectableBuffer;
	}

	public void setSelectableBuffer(int buffer) {
		selectableBuffer = buffer;
	}

	public void setPanEnabled(boolean enabled) {
		panEnabled = enabled;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	/** Top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}
}
