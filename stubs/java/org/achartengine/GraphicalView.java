// Stands in for the charting library's chart view, as a pie chart: it draws one slice per series value
// in the renderers' colours with the category names as labels, and reports the slice last touched.
// Geometry: the pie is centred in the view less the renderer's margins; slices run clockwise from
// 3 o'clock in the order they were added.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
	private final CategorySeries series;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX = Float.NaN, touchY = Float.NaN;

	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
		int want = w > 0 ? w : (int) (300 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(w, resolveSize(want, heightSpec));
	}

	/** Centre x, centre y and radius of the pie in this view's coordinates. */
	private float[] geometry() {
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0];
		float right = getWidth() - m[3], bottom = getHeight() - m[2];
		// Room outside the pie for the label leaders and text.
		float radius = Math.min(right - left, bottom - top) / 2f - renderer.getLabelsTextSize() * 2;
		return new float[] { (left + right) / 2f, (top + bottom) / 2f, Math.max(radius, 0) };
	}

	private double total() {
		double t = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			t += series.getValue(i);
		}
		return t;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double total = total();
		float[] g = geometry();
		if (total <= 0 || g[2] <= 0) {
			return;
		}
		RectF oval = new RectF(g[0] - g[2], g[1] - g[2], g[0] + g[2], g[1] + g[2]);
		paint.setTextSize(renderer.getLabelsTextSize());
		float start = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			float sweep = (float) (series.getValue(i) / total * 360);
			if (sweep <= 0) {
				continue;
			}
			paint.setStyle(Paint.Style.FILL);
			// Colours wrap with i % count here, so a renderer with fewer series renderers than
			// slices still draws; AChartEngine's pie chart takes series renderer i for slice i.
			paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
			canvas.drawArc(oval, start, sweep, true, paint);

			double mid = Math.toRadians(start + sweep / 2);
			float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
			float r1 = g[2], r2 = g[2] + renderer.getLabelsTextSize();
			paint.setColor(renderer.getLabelsColor());
			canvas.drawLine(g[0] + r1 * cos, g[1] + r1 * sin, g[0] + r2 * cos, g[1] + r2 * sin, paint);
			paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
			canvas.drawText(series.getCategory(i), g[0] + (r2 + 4) * cos,
					g[1] + r2 * sin + renderer.getLabelsTextSize() / 3, paint);
			start += sweep;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (renderer.isClickEnabled()) {
			touchX = event.getX();
			touchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** The slice under the last touch, or null when there was none or it fell outside the pie. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		double total = total();
		if (Float.isNaN(touchX) || total <= 0) {
			return null;
		}
		float[] g = geometry();
		double dx = touchX - g[0], dy = touchY - g[1];
		if (Math.hypot(dx, dy) > g[2] + renderer.getSelectableBuffer()) {
			return null;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) {
			angle += 360;
		}
		double start = 0;
		int last = -1;
		for (int i = 0; i < series.getItemCount(); i++) {
			double sweep = series.getValue(i) / total * 360;
			if (sweep > 0) {
				if (angle >= start && angle < start + sweep) {
					return new SeriesSelection(series.getValue(i));
				}
				last = i;
			}
			start += sweep;
		}
		// Rounding left the sum a hair under 360: the angle belongs to the last slice.
		return new SeriesSelection(series.getValue(last));
	}
}
