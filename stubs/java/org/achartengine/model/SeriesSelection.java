// Stands in for the charting library's selection: the slice a touch landed on.
package org.achartengine.model;

public class SeriesSelection {
	private final double value;

	/**
	 * Only the value is kept in this stub, unlike AChartEngine's SeriesSelection, which also gives
	 * the series index, point index and x value.
	 */
	public SeriesSelection(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
