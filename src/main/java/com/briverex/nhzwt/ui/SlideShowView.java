/*
 * Shows a paged image carousel that is filled once from a server request sent in the constructor.
 * The JSON reply becomes a list of image URLs. showPictures then builds one ImageView and one dot
 * per URL and hands the views to the pager adapter. A main-looper Handler reposts nextPage every
 * five seconds while the view is attached; attach and detach start and stop that chain. The
 * page-change listener keeps the dots in step with both swipes and automatic turns.
 */
package com.briverex.nhzwt.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briverex.nhzwt.util.U;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：从服务器取图片地址，每5秒自动翻一页，下方圆点标出当前页。
 * 请求失败或没有图片时什么都不显示。
 */
public class SlideShowView extends FrameLayout {
	private static final long INTERVAL = 5000;

	private final ViewPager viewPager;
	private final LinearLayout dotLayout;
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private final List<View> dots = new ArrayList<View>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Wraps to the first page after the last: with 3 images, page 2 turns to (2+1)%3 = 0. The
	 * Runnable reposts itself, so one post keeps the cycle running until removeCallbacks.
	 */
	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			if (imageViews.size() > 0) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(context);
		dotLayout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = dp(6);
		dotLayout.setPadding(padding, padding, padding, padding);
		addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// Fires for manual swipes and also for the setCurrentItem calls made by nextPage.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});

		U.get(U.HOST + U.URL_NEWS_PICTURE, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray array = new JSONArray(responseInfo.result);
					List<String> urls = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						// Each element must be an object with a url field. A malformed body or
						// element throws before showPictures runs, and the catch leaves the
						// carousel empty.
						urls.add(array.getJSONObject(i).getString("url"));
					}
					showPictures(urls);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private void showPictures(List<String> urls) {
		Context context = getContext();
		for (String url : urls) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			U.getBitmapUtils(context).display(imageView, url);
			imageViews.add(imageView);

			View dot = new View(context);
			// Every dot gets its own drawable, so showDot can recolor one dot without affecting
			// the others.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			dot.setBackgroundDrawable(shape);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.setMargins(dp(3), 0, dp(3), 0);
			dotLayout.addView(dot, lp);
			dots.add(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = imageViews.get(position);
				// The adapter reuses the prebuilt ImageView. destroyItem must remove it, because a
				// view can have only one parent and it is added again when its page returns.
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// onPageSelected does not fire for the initial page, so the first dot is colored here.
		showDot(0);
		// If the reply arrives before the view is attached, onAttachedToWindow starts playback
		// instead.
		if (getWindowToken() != null) {
			startPlay();
		}
	}

	/** 当前页的圆点为白色，其余为灰色 */
	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			((GradientDrawable) dots.get(i).getBackground())
					.setColor(i == position ? Color.WHITE : Color.GRAY);
		}
	}

	private void startPlay() {
		// Removing first keeps a single chain, even though both showPictures and
		// onAttachedToWindow call this. A carousel with one image or none never turns.
		handler.removeCallbacks(nextPage);
		if (imageViews.size() > 1) {
			handler.postDelayed(nextPage, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain so the handler holds no pending post once the view leaves the window.
		handler.removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		// Truncates the result: at density 1.5, dp(6) is 9 px and dp(3) is 4 px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
