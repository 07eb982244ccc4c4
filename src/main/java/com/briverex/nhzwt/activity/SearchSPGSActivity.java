/*
 * Searches records by event name, applicant name and received date through the /mpc/wsgstj
 * endpoint and shows the results in a list with pull-to-refresh and load-more. The search button,
 * refresh and load-more handlers share the last search terms, the page counter, the total count
 * and the jsonArray the adapter displays. Search and refresh build a new array and a new adapter,
 * while load-more appends to the existing array. After each load-more response, loadFinish
 * compares the page just requested with count and switches load-more off at the end. Tapping a row
 * reads insId and processKey from that row's keyed tags, fetches /mpc/wsgsContent and passes the
 * raw response to GongShiActivity as the "result" extra.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSPGSActivity extends Activity {
	private EditText et_event, et_appPersonName, et_apply_time;
	private Button search_btn;
	private DragListView dragListView;
	/**
	 * Last page number requested or shown. Search and a successful refresh reset it to 1,
	 * load-more raises it, and a failed load-more lowers it again.
	 */
	private int page = 1;// 页 数
	/**
	 * Search terms captured on the last search click. Refresh and load-more reuse these values and
	 * do not reread the input fields, so edits made after a search count only from the next click.
	 */
	private String event, appPersonName, time;
	/**
	 * Row being bound in getView. The network callbacks declare their own locals with the same
	 * name and do not touch this field.
	 */
	private JSONObject jsonObject;
	/**
	 * Rows shown in the list. The adapter holds this same instance, so load-more can append with
	 * put and notifyDataSetChanged shows the new rows without a new adapter.
	 */
	private JSONArray jsonArray;
	private SearchSPGSAdapter adapter;
	private TitleBar titleBar;
	/**
	 * count is the server's total row count from the last search or refresh. param is the page
	 * number of the latest load-more request. loadFinish reads both.
	 */
	private int count, param;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_spgs_list);
		// 查询参数输入框
		et_event = (EditText) findViewById(R.id.spgs_ypz_search_tv_event);
		et_appPersonName = (EditText) findViewById(R.id.spgs_ypz_search_tv_appPersonName);
		et_apply_time = (EditText) findViewById(R.id.spgs_ypz_search_tv_apply_time);
		// 查询按钮
		search_btn = (Button) findViewById(R.id.spgs_ypz_search_btn);
		// 查询结果列表
		dragListView = (DragListView) findViewById(R.id.search_spgs_listview);
		titleBar = (TitleBar) findViewById(R.id.search_spgs_titlebar);
		titleBar.setTitle("查询结果");
		dragListView.setPullLoadEnable(true);
		dragListView.setPullRefreshEnable(true);
		// 时间
		et_apply_time.setOnTouchListener(new View.OnTouchListener() {
			// Counts touch events on the date field. The picker opens on the second one, for
			// example the ACTION_UP of a first tap. touch_flag returns to 0 when the picker opens,
			// so it opens again after being cancelled, and in onDateSet.
			int touch_flag = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touch_flag++;
				if (touch_flag == 2) {
					touch_flag = 0;
					// The picker opens on today's date each time, not on a date already in the
					// field.
					final Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							SearchSPGSActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									// Calendar months are 0-based, hence the +1. No zero padding
									// is added, so monthOfYear 2 and dayOfMonth 5 give "...-3-5".
									et_apply_time.setText(year + "-"
											+ (monthOfYear + 1) + "-"
											+ dayOfMonth);
									touch_flag = 0;
								}

							}, year, month, day);
					datePickerDialog.show();
				}
				// Returning false leaves the touch unconsumed, so the EditText still runs its own
				// touch handling.
				return false;
			}
		});
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When CommonUtils.isFastDoubleClick returns true, the tap is dropped and nothing
				// is read or sent.
				if(CommonUtils.isFastDoubleClick()){
					return;
				}
				event = et_event.getText().toString().trim();
				appPersonName = et_appPersonName.getText().toString().trim();
				time = et_apply_time.getText().toString().trim();

				// At least one of the three trimmed fields must be non-empty. Otherwise only a
				// toast is shown and no request is made.
				if (TextUtils.isEmpty(event) && TextUtils.isEmpty(appPersonName)
						&& TextUtils.isEmpty(time)) {
					U.toast(SearchSPGSActivity.this, "请至少填写一项进行查询");
				} else {
					// The entered values go into the query string exactly as typed. A new search starts
					// again from page 1.
					page = 1;
					U.get(U.HOST + "/mpc/wsgstj?processName="
							+ event + "&appPersonName=" + appPersonName
							+ "&receviedTime=" + time + "&page=" + page+"&vmcityout="+U.DISHI, 
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									// A body of exactly "null" counts as no results: the list is
									// hidden and its adapter and array are left as they were.
									if (result.equals("null")) {
										U.toast(SearchSPGSActivity.this,
												"查询结果为空");
										dragListView.setVisibility(View.GONE);
									} else {
										try {
											JSONObject jsonObject = new JSONObject(
													result);
											// count is turned to text and then parsed, so either a
											// JSON number or a numeric string works. A missing key
											// or a non-numeric value throws before jsonArray is
											// replaced, and the catch leaves the previous list in
											// place.
											String s_count = jsonObject.get("count").toString();
											count = Integer.parseInt(s_count);
											jsonArray = new JSONArray(jsonObject.get(
													"sj").toString());
											// A new adapter over the fresh array replaces the old
											// one, which drops any pages added by earlier
											// load-more calls.
											adapter = new SearchSPGSAdapter(
													SearchSPGSActivity.this,
													jsonArray);
											dragListView.setAdapter(adapter);
											adapter.notifyDataSetChanged();
											dragListView.setVisibility(View.VISIBLE);
											// Load-more is enabled again for each new search,
											// because loadFinish may have switched it off for the
											// previous one.
											dragListView.setPullLoadEnable(true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									U.showNetErr(SearchSPGSActivity.this);
								}
							});
				}
			}
		});
		dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CommonUtils.isFastDoubleClick()){
					return;
				}
				String insId = view.getTag(R.id.spgs_insId).toString();
				String processKey = view.getTag(R.id.spgs_processKey).toString();
				// The detail response is not parsed here. The raw body goes straight to
				// GongShiActivity.
				U.get(U.HOST + "/mpc/wsgsContent?" + "insId="
						+ insId + "&processKey=" + processKey,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								Intent intent = new Intent(
										SearchSPGSActivity.this,
										GongShiActivity.class);
								intent.putExtra("result", result);
								startActivity(intent);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								U.showNetErr(SearchSPGSActivity.this);
							}

						});
			}
		});
		dragListView.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh always asks for page 1 and reuses event, appPersonName and time from the
				// last search click. Once page 1 is shown, load-more starts over from page 2.
				U.get(U.HOST + "/mpc/wsgstj?processName=" + event
						+ "&appPersonName=" + appPersonName + "&receviedTime="
						+ time + "&page=1"+"&vmcityout="+U.DISHI,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// Unlike the search button, refresh has no check for a "null"
								// body. Such a body fails to parse, the catch keeps the current
								// list, and page is not reset.
								String result = responseInfo.result;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									String s_count = jsonObject.get("count").toString();
									count = Integer.parseInt(s_count);
									jsonArray = new JSONArray(jsonObject
											.get("sj").toString());
									adapter = new SearchSPGSAdapter(
											SearchSPGSActivity.this, jsonArray);
									dragListView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									// page is reset only after the new array and adapter are in
									// place. A failed parse leaves the old page number matching
									// the old list.
									page = 1;
									dragListView.setPullLoadEnable(true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// refreshFinish runs whether parsing worked or not, so the header
								// always leaves its refreshing state.
								refreshFinish();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								U.showNetErr(SearchSPGSActivity.this);
								refreshFinish();
							}
						});
			}

			@Override
			public void onLoadMore() {
				page++;
				// param keeps the page number sent in this request for loadFinish to compare
				// against. page is raised before the request and lowered again if the page is not
				// added, so the next load-more asks for it again.
				param = page;
				U.get(U.HOST + "/mpc/wsgstj?processName=" + event
						+ "&appPersonName=" + appPersonName + "&receviedTime="
						+ time + "&page=" + param+"&vmcityout="+U.DISHI,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									// This local array holds only the new page. The field is named
									// in full below so the rows go into the array the adapter
									// shares.
									JSONArray jsonArray = new JSONArray(
											jsonObject.get("sj").toString());
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = jsonArray.getJSONObject(i);
										SearchSPGSActivity.this.jsonArray.put(object);
									}
									// The adapter already wraps the grown field array, so
									// notifying it is enough to show the appended rows.
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
									// A parse failure steps page back by one, and param follows,
									// so loadFinish judges the page still shown and the next
									// load-more asks for the same page again.
									param = --page;
								}
								loadFinish();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								U.showNetErr(SearchSPGSActivity.this);
								// On a network failure the page is rolled back the same way as on
								// a parse failure before the footer is reset.
								param = --page;
								loadFinish();
							}
						});
			}
		});
	}

	/**
	 * Stops the header's refresh state and shows the current time, formatted by U.refreshTime, as
	 * the last refresh time.
	 */
	public void refreshFinish() {
		dragListView.stopRefresh();
		long time = System.currentTimeMillis();
		dragListView.setRefreshTime(U.refreshTime(time));
	}

	/**
	 * Runs after every load-more response, success or failure, so the footer leaves its loading
	 * state and then follows count and param.
	 */
	public void loadFinish() {
		// Pages are counted at 20 rows each. For count 45, 45/20 is 2 and the remainder of 5 makes
		// it 3, so loading stops once param reaches 3; for count 40 it stops at 2. For count 15,
		// pageCount is 0 and loading is turned off at once.
		dragListView.stopLoadMore();
		int pageCount = count / 20;
		if (pageCount < 1) {
			dragListView.setPullLoadEnable(false);
		}
		if (count % 20 != 0) {
			pageCount++;
		}
		// This uses the page sent in the request (param), after any rollback, rather than a page
		// counted from the rows in jsonArray.
		if (param>=pageCount) {
			dragListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Binds rows from the array it was given and keeps that reference, so rows appended to the
	 * same array appear after notifyDataSetChanged.
	 */
	class SearchSPGSAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsonArray;

		public SearchSPGSAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// If the index has no entry, the Integer position itself is returned in place of a
			// row.
			Object object = position;
			try {
				object = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its id. Ids are therefore not stable when a new
			// adapter replaces this one.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// One type for each insState value listed in getItemViewType. If that list changes,
			// this number must match its length, or recycling can hand back a view of the wrong
			// kind.
			return 4;
		}

		/**
		 * Each state has its own layout and holder, so the list hands a recycled row back only for a
		 * row of the same state. A row whose state has no layout is not recycled (-1).
		 */
		@Override
		public int getItemViewType(int position) {
			JSONObject row = jsonArray.optJSONObject(position);
			return row == null ? IGNORE_ITEM_VIEW_TYPE
					: Arrays.asList("批准", "不予批准", "公示中", "已撤销").indexOf(row.optString("insState"));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the holder for the row's insState is filled in below. The other three stay null
			// for this call.
			PZViewHolder pzholder = null;
			BYPZViewHolder bypzholder = null;
			GSZViewHolder gszholder = null;
			YCXViewHolder ycxholder = null;
			try {
				// Reads into the activity's jsonObject field rather than a local. A row that is
				// not an object throws here and the catch returns convertView unchanged.
				jsonObject = jsonArray.getJSONObject(position);
				// The cast throws if insState is not a string, for example a number or JSON null.
				// The catch then returns the view as it stands.
				String insState = (String) jsonObject.get("insState");

				// A new view gets the layout and holder for this row's insState. A recycled view
				// is cast to that same state's holder; getItemViewType makes sure it was inflated
				// for that state.
				if (convertView == null) {
					if (insState.equals("批准")) {
						convertView = View
								.inflate(
										context,
										R.layout.search_spgs_pz_result_list_item,
										null);
						pzholder = new PZViewHolder();
						pzholder.pz_apply_time = (TextView) convertView
								.findViewById(R.id.search_spgs_pz_tv_apply_time);
						pzholder.pz_dept = (TextView) convertView
								.findViewById(R.id.search_spgs_pz_tv_dept);
						pzholder.pz_event = (TextView) convertView
								.findViewById(R.id.search_spgs_pz_tv_event);
						pzholder.pz_no = (TextView) convertView
								.findViewById(R.id.search_spgs_pz_tv_no);
						pzholder.pz_pz_time = (TextView) convertView
								.findViewById(R.id.search_spgs_pz_tv_time);
						pzholder.pz_username = (TextView) convertView
								.findViewById(R.id.search_spgs_pz_tv_username);
						pzholder.pz_state = (TextView) convertView
								.findViewById(R.id.search_spgs_pz_tv_state);
						convertView.setTag(pzholder);
					} else if (insState.equals("不予批准")) {
						convertView = View
								.inflate(
										context,
										R.layout.search_spgs_bpz_result_list_item,
										null);
						bypzholder = new BYPZViewHolder();
						bypzholder.bypz_apply_time = (TextView) convertView
								.findViewById(R.id.search_spgs_bypz_tv_apply_time);
						bypzholder.bypz_dept = (TextView) convertView
								.findViewById(R.id.search_spgs_bypz_tv_dept);
						bypzholder.bypz_event = (TextView) convertView
								.findViewById(R.id.search_spgs_bypz_tv_event);
						bypzholder.bypz_no = (TextView) convertView
								.findViewById(R.id.search_spgs_bypz_tv_no);
						bypzholder.bypz_time = (TextView) convertView
								.findViewById(R.id.search_spgs_bypz_tv_time);
						bypzholder.bypz_state = (TextView) convertView
								.findViewById(R.id.search_spgs_bypz_tv_state);
						bypzholder.bypz_username = (TextView) convertView
								.findViewById(R.id.search_spgs_bypz_tv_username);
						convertView.setTag(bypzholder);
					} else if (insState.equals("公示中")) {
						convertView = View
								.inflate(
										context,
										R.layout.search_spgs_gsz_result_list_item,
										null);
						gszholder = new GSZViewHolder();
						gszholder.gsz_apply_time = (TextView) convertView
								.findViewById(R.id.search_spgs_gsz_tv_apply_time);
						gszholder.gsz_dept = (TextView) convertView
								.findViewById(R.id.search_spgs_gsz_tv_dept);
						gszholder.gsz_event = (TextView) convertView
								.findViewById(R.id.search_spgs_gsz_tv_event);
						gszholder.gsz_no = (TextView) convertView
								.findViewById(R.id.search_spgs_gsz_tv_no);
						gszholder.gsz_state = (TextView) convertView
								.findViewById(R.id.search_spgs_gsz_tv_state);
						gszholder.gsz_username = (TextView) convertView
								.findViewById(R.id.search_spgs_gsz_tv_username);
						convertView.setTag(gszholder);
					} else if (insState.equals("已撤销")) {
						convertView = View
								.inflate(
										context,
										R.layout.search_spgs_ycx_result_list_item,
										null);
						ycxholder = new YCXViewHolder();
						ycxholder.ycx_apply_time = (TextView) convertView
								.findViewById(R.id.search_spgs_ycx_tv_apply_time);
						ycxholder.ycx_dept = (TextView) convertView
								.findViewById(R.id.search_spgs_ycx_tv_dept);
						ycxholder.ycx_event = (TextView) convertView
								.findViewById(R.id.search_spgs_ycx_tv_event);
						ycxholder.ycx_no = (TextView) convertView
								.findViewById(R.id.search_spgs_ycx_tv_no);
						ycxholder.ycx_time = (TextView) convertView
								.findViewById(R.id.search_spgs_ycx_tv_time);
						ycxholder.ycx_username = (TextView) convertView
								.findViewById(R.id.search_spgs_ycx_tv_username);
						ycxholder.ycx_state = (TextView) convertView
								.findViewById(R.id.search_spgs_ycx_tv_state);
						convertView.setTag(ycxholder);
					}
				} else {
					if (insState.equals("批准")) {
						pzholder = (PZViewHolder) convertView.getTag();
					} else if (insState.equals("不予批准")) {
						bypzholder = (BYPZViewHolder) convertView.getTag();
					} else if (insState.equals("公示中")) {
						gszholder = (GSZViewHolder) convertView.getTag();
					} else if (insState.equals("已撤销")) {
						ycxholder = (YCXViewHolder) convertView.getTag();
					}
				}
				// 项目当前状态：批准、不予批准、公示中、已撤销
				if (insState.equals("批准")) {
					// getString is used for the two ids, so a numeric id is accepted and turned
					// into text.
					String processKey = jsonObject.getString("processKey");
					String insId = jsonObject.getString("insId");
					// Keyed tags sit beside the holder stored with setTag(Object) and do not
					// replace it. Each state sets them before reading the other fields, so a row
					// with a missing field still opens its own item.
					convertView.setTag(R.id.spgs_insId, insId);
					convertView.setTag(R.id.spgs_processKey, processKey);
					// All six values are read before any setText. If one is missing or not a
					// string, the exception skips every setText, and a recycled view keeps the
					// previous row's text.
					String processName = (String) jsonObject.get("processName");
					String runnumber = (String) jsonObject.get("runnumber");
					String receviedTime = (String) jsonObject.get("receviedTime");// 申请日期
					String completeTime = (String) jsonObject.get("completeTime");
					String department_name = (String) jsonObject.get("department_name");
					String appPersonName = (String) jsonObject.get("appPersonName");

					pzholder.pz_apply_time.setText(receviedTime);
					pzholder.pz_pz_time.setText(completeTime);
					pzholder.pz_no.setText(runnumber);
					pzholder.pz_event.setText(processName);
					pzholder.pz_dept.setText(department_name);
					pzholder.pz_username.setText(appPersonName);
					pzholder.pz_state.setText(insState);
				} else if (insState.equals("不予批准")) {
					// Same binding as the branch above, with the fields written to the holder of
					// this state's layout.
					String processKey = jsonObject.getString("processKey");
					String insId = jsonObject.getString("insId");
					convertView.setTag(R.id.spgs_insId, insId);
					convertView.setTag(R.id.spgs_processKey, processKey);
					String processName = (String) jsonObject.get("processName");
					String runnumber = (String) jsonObject.get("runnumber");
					String receviedTime = (String) jsonObject.get("receviedTime");// 申请日期
					String completeTime = (String) jsonObject.get("completeTime");
					String department_name = (String) jsonObject.get("department_name");
					String appPersonName = (String) jsonObject.get("appPersonName");

					bypzholder.bypz_apply_time.setText(receviedTime);
					bypzholder.bypz_dept.setText(department_name);
					bypzholder.bypz_event.setText(processName);
					bypzholder.bypz_no.setText(runnumber);
					bypzholder.bypz_time.setText(completeTime);
					bypzholder.bypz_username.setText(appPersonName);
					bypzholder.bypz_state.setText(insState);
				} else if (insState.equals("公示中")) {
					// This state carries no completeTime and its holder has no time field, so only
					// five values are read.
					String processKey = jsonObject.getString("processKey");
					String insId = jsonObject.getString("insId");
					convertView.setTag(R.id.spgs_insId, insId);
					convertView.setTag(R.id.spgs_processKey, processKey);
					String processName = (String) jsonObject.get("processName");
					String runnumber = (String) jsonObject.get("runnumber");
					String receviedTime = (String) jsonObject.get("receviedTime");// 申请日期
					String department_name = (String) jsonObject.get("department_name");
					String appPersonName = (String) jsonObject.get("appPersonName");

					gszholder.gsz_apply_time.setText(receviedTime);
					gszholder.gsz_dept.setText(department_name);
					gszholder.gsz_event.setText(processName);
					gszholder.gsz_no.setText(runnumber);
					gszholder.gsz_username.setText(appPersonName);
					gszholder.gsz_state.setText(insState);

				} else if (insState.equals("已撤销")) {
					// Same pattern as the first branch: ids are tagged first, then the six display
					// values are read and set.
					String processKey = jsonObject.getString("processKey");
					String insId = jsonObject.getString("insId");
					convertView.setTag(R.id.spgs_insId, insId);
					convertView.setTag(R.id.spgs_processKey, processKey);
					String processName = (String) jsonObject.get("processName");
					String runnumber = (String) jsonObject.get("runnumber");
					String receviedTime = (String) jsonObject.get("receviedTime");// 申请日期
					String completeTime = (String) jsonObject.get("completeTime");
					String department_name = (String) jsonObject.get("department_name");
					String appPersonName = (String) jsonObject.get("appPersonName");

					ycxholder.ycx_apply_time.setText(receviedTime);
					ycxholder.ycx_dept.setText(department_name);
					ycxholder.ycx_event.setText(processName);
					ycxholder.ycx_no.setText(runnumber);
					ycxholder.ycx_time.setText(completeTime);
					ycxholder.ycx_username.setText(appPersonName);
					ycxholder.ycx_state.setText(insState);
				}
			} catch (Exception e) {
				// Any failure while binding is only printed. The view is returned as far as it
				// got, with no placeholder text.
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Holders keep each row's TextViews so a recycled row is rebound without calling
		 * findViewById again. Each holder's fields match the views of one state's layout.
		 */
		class PZViewHolder {
			TextView pz_event, pz_no, pz_dept, pz_pz_time, pz_apply_time,
					pz_username, pz_state;
		}

		/**
		 * The only holder without a completion-time field. Its layout and binding branch read no
		 * completeTime.
		 */
		class GSZViewHolder {
			TextView gsz_event, gsz_no, gsz_dept, gsz_apply_time,
					gsz_username, gsz_state;
		}

		class YCXViewHolder {
			TextView ycx_event, ycx_no, ycx_dept, ycx_time, ycx_apply_time,
					ycx_username, ycx_state;
		}

		class BYPZViewHolder {
			TextView bypz_event, bypz_no, bypz_dept, bypz_time,
					bypz_apply_time, bypz_username, bypz_state;
		}
	}
}
