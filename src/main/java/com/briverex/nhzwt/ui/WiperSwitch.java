/*
 * Draws a two-state switch itself and flips it on each completed tap. onTouchEvent turns every
 * ACTION_UP into performClick. performClick toggles checked, schedules onDraw, runs any click
 * listener through super, and then reports the new state to OnChangedListener.
 */
package com.briverex.nhzwt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件：点一下切换开/关并通知监听器。
 * 开时轨道为绿色、圆钮在右边，关时轨道为灰色、圆钮在左边。
 */
public class WiperSwitch extends View {
	private boolean checked = false;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/** 只改状态，不通知监听器 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		super.performClick();
		if (listener != null) {
			listener.OnChanged(this, checked);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled switch returns false and takes no part in the gesture.
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Claiming every event keeps the rest of the gesture, ACTION_UP included, coming to this
		// view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52×30 dp, bent to the parent's limits by resolveSize; an exact size
		// from the parent wins.
		int width = resolveSize((int) (52 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2;
		// 轨道
		paint.setColor(checked ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 圆钮
		paint.setColor(Color.WHITE);
		// In a 104×60 px view the radius is 30, so the thumb centre sits at x=30 when off and x=74
		// when on. The 2 px inset leaves a rim of track around the thumb.
		float cx = checked ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}
}
