/*
 * Fetches per-status counts for the current user and shows them as a clickable pie chart, or a
 * centred message when every count is zero. onCreate builds the renderer before making the
 * request. The callback parses seven string fields, and buildCategoryDataset pairs them in a fixed
 * order with seven labels, while buildCategoryRenderer adds one series renderer per color. Slice i
 * takes value i, label i and color i, so the values, label and color arrays must stay in the same
 * order. Tapping a slice shows its count in a toast.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.U;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONObject;

public class MyTongJiActivity extends Activity {

	private TitleBar titleBar;
	private LinearLayout tongji_ll;

	/**
	 * Parsed counts from the reply, written only in the branch where at least one count is not
	 * "0".
	 */
	private double wtj1, zzbl1, sf1, bypz1, dsl1, pz1, bz1;
	private GraphicalView mChartView;
	/**
	 * One color per slice, in the same order as the values array built in onSuccess.
	 */
	private int[] colors = new int[] { Color.RED, Color.BLUE, Color.GREEN,
			Color.MAGENTA, Color.BLACK, Color.CYAN, Color.LTGRAY };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytongji);

		titleBar = (TitleBar) findViewById(R.id.tongji_title_bar);
		titleBar.setTitle("我的统计");

		tongji_ll = (LinearLayout) findViewById(R.id.tongji_ll);

		// Built before the request so the callback can capture it as a final local.
		final DefaultRenderer renderer = buildCategoryRenderer(colors);
		renderer.setChartTitleTextSize(20);

		// The userid is read from U.APPPERONID at the moment onCreate runs.
		String url = U.HOST + "/mpt/appinfo" + "?userid="
				+ U.APPPERONID;

		U.get(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;

				try {

					JSONObject obj = new JSONObject(result);
					String wtj = obj.getString("wtj");
					String zzbl = obj.getString("zzbl");
					String sf = obj.getString("sf");
					// Read from key dsh; it becomes the fifth value, labelled 待受理.
					String dsl = obj.getString("dsh");
					String bypz = obj.getString("bypz");
					String bz = obj.getString("bz");
					String pz = obj.getString("pz");

					// Compares raw strings, so a reply such as "0.0" or "00" counts as nonzero and
					// goes to the chart branch.
					if (wtj.equals("0") && zzbl.equals("0") && sf.equals("0")
							&& dsl.equals("0") && bypz.equals("0")
							&& pz.equals("0") && bz.equals("0")) {
						TextView tvv = new TextView(MyTongJiActivity.this);
						tvv.setText("您还没有任何申请");
						tvv.setGravity(Gravity.CENTER);
						tvv.setTextSize(16);
						tvv.setTextColor(Color.parseColor("#2196f3"));
						// The message goes into the same container the chart would otherwise fill.
						tongji_ll.setGravity(Gravity.CENTER);
						tongji_ll.addView(tvv);

					} else {

						// parseDouble throws on non-numeric text. The catch below then logs it,
						// and the container stays empty.
						wtj1 = Double.parseDouble(wtj);
						zzbl1 = Double.parseDouble(zzbl);
						sf1 = Double.parseDouble(sf);
						bypz1 = Double.parseDouble(bypz);
						dsl1 = Double.parseDouble(dsl);
						pz1 = Double.parseDouble(pz);
						bz1 = Double.parseDouble(bz);

						// This order fixes the slice order (wtj, zzbl, sf, bypz, dsl, pz, bz),
						// matching the labels in buildCategoryDataset.
						double[] values = new double[] { wtj1, zzbl1, sf1,
								bypz1, dsl1, pz1, bz1 };

						mChartView = ChartFactory.getPieChartView(
								MyTongJiActivity.this,
								buildCategoryDataset("Project budget", values),
								renderer);
						tongji_ll.addView(mChartView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						mChartView.setOnClickListener(new View.OnClickListener() {
							@SuppressLint("ShowToast")
							@Override
							public void onClick(View view) {
								// Returns null when the touch missed every slice. Otherwise the
								// toast shows that slice's double value, e.g. a value of 3 shows
								// 还有3.0个.
								SeriesSelection seriesSelection = mChartView
										.getCurrentSeriesAndPoint();
								if (seriesSelection == null) {

									Toast.makeText(MyTongJiActivity.this,
											"没有点击在饼状图上", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(
											MyTongJiActivity.this,
											"还有"
													+ seriesSelection.getValue()
													+ "个", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only a network-error notice is shown on failure, and the chart container stays
				// empty.
				U.showNetErr(MyTongJiActivity.this);

			}
		});

	}

	/**
	 * Turns off pan, zoom and the legend so the chart only reacts to clicks. Each color becomes
	 * one SimpleSeriesRenderer, added in array order.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsTextSize(20);
		renderer.setLabelsColor(Color.parseColor("#4d4d4d"));
		renderer.setShowLegend(false);
		renderer.setClickEnabled(true);
		renderer.getSelectableBuffer();
		renderer.setPanEnabled(false);
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false);
		renderer.setSelectableBuffer(renderer.getSelectableBuffer());
		// AChartEngine reads margins as top, left, bottom, right.
		renderer.setMargins(new int[] { 20, 30, 25, 0 });
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * k walks the label array in step with values, so values may hold at most seven entries or the
	 * label lookup throws ArrayIndexOutOfBoundsException.
	 */
	protected CategorySeries buildCategoryDataset(String title, double[] values) {
		CategorySeries series = new CategorySeries(title);
		int k = 0;
		String[] seriesName = { "未提交", "正在办理", "待收费", "不予批准", "待受理", "已批准", "补正" };
		for (double value : values) {
			series.add(seriesName[k++], value);
		}
		return series;
	}

}
