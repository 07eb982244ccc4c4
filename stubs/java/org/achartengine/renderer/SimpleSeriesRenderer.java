// Stands in for the charting library's per-slice renderer (its colour).
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	/**
	 * The colour starts at 0 in this stub, unlike the achartengine class, whose default series
	 * colour is blue.
	 */
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
