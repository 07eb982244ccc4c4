/*
 * Shows an acceptance notice for one submitted application. The header text is filled straight
 * from Intent extras. A GET to the seebasicform endpoint then returns the form's field definitions
 * and stored values, which are rendered as one table of labelled rows per form. For each form in
 * the values, list_field picks its field definitions, and each definition's fieldsort chooses the
 * widget: a text box, a number box, a multi-line box, a checkbox group or a spinner. An exact "[]"
 * response closes the screen with a toast. Any exception while parsing or rendering is printed,
 * and whatever was already added stays on screen.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.U;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 受理告知单
 */
@SuppressLint("InflateParams")
public class SLGZDActivity extends Activity {
	private LinearLayout ll_main;
	private TitleBar titleBar;
	private Intent intent;
	private ObjectMapper mapper = new ObjectMapper();
	private TextView tv_tip;
	/**
	 * Field definitions parsed from the first response part: each map keys a form name to its
	 * ordered field descriptors (fieldname, fieldsort, fieldsign, flowkey, formsign, sjzd).
	 */
	private List<Map<String, List<Map<String, String>>>> list_field;
	/**
	 * Stored values from the second response part: each map keys a form name to a map from
	 * fieldsign to value, and each value is read by casting it to String.
	 */
	private List<Map<String, Map<String, Object>>> list_content;
	private List<Map<String, Integer>> list_count;
	/**
	 * Each text-type row reassigns editText, so after rendering it refers only to the last one
	 * created.
	 */
	private EditText editText, et_reason;
	/**
	 * Reassigned for every option rendered, so it ends up holding the last checkbox created.
	 */
	private CheckBox checkBox;
	private String selectvalue, checked_value, json_value, reason;
	private TextView tv_cbdw, tv_sqf, tv_no, tv_cnsj, tv_slsj;
	/**
	 * Collects the selectvalue of every checkbox option rendered, checked or not, across all
	 * checkbox fields, and it is never cleared.
	 */
	private List<String> selectedValues = new ArrayList<String>();
	private LinearLayout ll_reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shou_li_gao_zhi_dan);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("业务受理告知单");
		tv_tip = (TextView) findViewById(R.id.slgzd_tip);
		tv_cbdw = (TextView) findViewById(R.id.slgzd_tv_cbdw);
		tv_sqf = (TextView) findViewById(R.id.slgzd_tv_sqf);
		tv_no = (TextView) findViewById(R.id.slgzd_tv_sqbh);
		tv_cnsj = (TextView) findViewById(R.id.slgzd_tv_cnsx);
		tv_slsj = (TextView) findViewById(R.id.slgzd_tv_slsj);

		Intent intent = getIntent();
		final String aeaaName = intent.getStringExtra("aeaaName");
		final String insid = intent.getStringExtra("insid");
		final String startTime = intent.getStringExtra("startTime");
		String runnumber = intent.getStringExtra("runnumber");
		String appPersonName = intent.getStringExtra("appPersonName");
		String department_name = intent.getStringExtra("department_name");
		String processKey = intent.getStringExtra("processKey");
		String acceptPeriod = intent.getStringExtra("acceptPeriod");

		tv_tip.setText("您（单位、个人）于" + startTime + "提交的关于《" + aeaaName + "》" + aeaaName + "申请。经审查，根据有关规定，现决定准予受理");
		tv_cbdw.setText(department_name);
		// A missing acceptPeriod shows as zero working days rather than as the text "null".
		if (acceptPeriod == null) {
			tv_cnsj.setText("0个工作日");
		} else {
			tv_cnsj.setText(acceptPeriod + "个工作日");
		}

		tv_no.setText(runnumber);
		tv_slsj.setText(startTime);
		tv_sqf.setText(appPersonName);

		// processKey and insid from the Intent select the flow instance whose form is fetched.
		String url = U.HOST + "/mpt/seebasicform" + "?processkey=" + processKey + "&flowinsid=" + insid;

		U.get(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// An exact "[]" body means nothing is configured for this item, so the screen
				// toasts and closes without building any tables.
				if (result.equals("[]")) {
					U.toast(SLGZDActivity.this, "您正在查看的审批事项当前处于梳理完善中建议您稍后访问");
					finish();
				} else {
					try {
						// Four "#_#"-separated parts are expected. With fewer, the indexing below
						// throws, the catch absorbs it, and only the header text remains.
						String result_split[] = result.split("#_#");
						String json_split_1 = result_split[0];
						String json_split_2 = result_split[1];
						String json_split_3 = result_split[2];
						String username = result_split[3];

						// If any of the three JSON parts is empty, no table is built and the
						// screen keeps just its header.
						if (json_split_1.equals("") || json_split_2.equals("") || json_split_3.equals("")) {
						} else {
							list_field = mapper.readValue(json_split_1, new TypeReference<List<Map<String, List<Map<String, String>>>>>() {
							});
							list_content = mapper.readValue(json_split_2, new TypeReference<List<Map<String, Map<String, Object>>>>() {
							});
							list_count = mapper.readValue(json_split_3, new TypeReference<List<Map<String, Integer>>>() {
							});

							// One TableLayout is built for each form entry in the values list and
							// appended to ll_main in iteration order.
							for (int i = 0; i < list_content.size(); i++) {
								Map<String, Map<String, Object>> contnet_map = list_content.get(i);
								for (Map.Entry<String, Map<String, Object>> entry : contnet_map.entrySet()) {
									String keyName = entry.getKey();
									Map<String, Object> valueName = entry.getValue();
									// 循环出来的key作为获取key对应集合的参数
									List<Map<String, String>> list_field_in = new SLGZDActivity().list_field(list_field, keyName);

									TableLayout tableLayout = new TableLayout(SLGZDActivity.this);
									LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									tableLayout.setLayoutParams(layoutParams);
									tableLayout.setGravity(Gravity.CENTER_VERTICAL);
									tableLayout.setStretchAllColumns(true);

									// Each field descriptor becomes one row followed by a 1 px
									// grey divider. The divider is added after its row, so it sits
									// beneath it.
									for (int j = 0; j < list_field_in.size(); j++) {
										Map<String, String> linedata = new HashMap<String, String>();
										// 创建表格的行
										final TableRow tableRow = new TableRow(SLGZDActivity.this);
										tableRow.setLayoutParams(layoutParams);
										tableRow.setGravity(Gravity.CENTER_VERTICAL);
										tableRow.setPadding(0, 15, 0, 15);
										tableLayout.addView(tableRow);

										// 创建表格的行之间的分隔线
										View v = new View(SLGZDActivity.this);
										v.setBackgroundColor(Color.parseColor("#cccccc"));
										LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
										v.setLayoutParams(params);
										tableLayout.addView(v);

										String fieldname = list_field_in.get(j).get("fieldname");
										String fieldsort = list_field_in.get(j).get("fieldsort");
										String fieldsign = list_field_in.get(j).get("fieldsign");
										String flowkey = list_field_in.get(j).get("flowkey");
										String formsign = list_field_in.get(j).get("formsign");
										// U.FLOWKEY and U.FORMSIGN are shared statics that every
										// row overwrites, so after the loops they hold the last
										// row's values.
										U.FLOWKEY = flowkey;
										U.FORMSIGN = formsign;
										// 创建表格的列名
										final TextView t_name = (TextView) LayoutInflater.from(SLGZDActivity.this)
												.inflate(R.layout.textview, null);
										t_name.setText(fieldname);
										// The label column is fixed at 200 px wide, whatever the
										// length of the field name.
										t_name.setWidth(200);
										tableRow.addView(t_name);

										// 创建表格的列名对应的值
										if (fieldsort.equals("input")) {
											// 会自动把回车去掉
											editText = (EditText) LayoutInflater.from(SLGZDActivity.this).inflate(R.layout.edittext,
													null);
											editText.setSingleLine(true);
											tableRow.addView(editText);
											editText.setText((String) valueName.get(fieldsign));

										} else if (fieldsort.equals("dateinput")) {
											editText = (EditText) LayoutInflater.from(SLGZDActivity.this).inflate(R.layout.edittext,
													null);
											editText.setSingleLine(true);
											tableRow.addView(editText);

											editText.setText((String) valueName.get(fieldsign));

										} else if (fieldsort.equals("numinput")) {
											editText = (EditText) LayoutInflater.from(SLGZDActivity.this).inflate(R.layout.edittext,
													null);
											editText.setInputType(InputType.TYPE_CLASS_NUMBER);
											// DigitsKeyListener(false, true) allows digits and a
											// decimal point but no sign, so "12.5" can be typed
											// but "-3" cannot.
											DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false, true);
											editText.setKeyListener(digitsKeyListener);
											editText.setSingleLine(true);
											tableRow.addView(editText);
											editText.setText((String) valueName.get(fieldsign));

										} else if (fieldsort.equals("textarea")) {
											editText = (EditText) LayoutInflater.from(SLGZDActivity.this).inflate(R.layout.edittext,
													null);
											editText.setSingleLine(false);
											tableRow.addView(editText);
											editText.setText((String) valueName.get(fieldsign));

										} else if (fieldsort.equals("checkbox")) {
											// 把多选框添加到容器中
											LinearLayout linearLayout = new LinearLayout(SLGZDActivity.this);
											linearLayout.setOrientation(LinearLayout.VERTICAL);

											// The stored value is comma-separated. An option is
											// checked when any part equals its selectvalue
											// exactly, e.g. "A,C" checks A and C; with no stored
											// value none is.
											String checkboxhave = (String) valueName.get(fieldsign);
											String[] checkedValues = checkboxhave == null ? new String[0] : checkboxhave.split(",");
											String json = list_field_in.get(j).get("sjzd");
											ObjectMapper mapper = new ObjectMapper();
											// sjzd holds the option list as JSON, each option a
											// map with a selectvalue key that supplies the
											// checkbox text.
											List<Map<String, String>> options = mapper.readValue(json, List.class);

											for (int k = 0; k < options.size(); k++) {
												checkBox = new CheckBox(SLGZDActivity.this);
												linearLayout.addView(checkBox);
												checkBox.setText(options.get(k).get("selectvalue"));
												// Matching does not trim, so a stored "A, C" checks
												// A but not C, because the second part is " C".
												for (int k2 = 0; k2 < checkedValues.length; k2++) {
													if (checkedValues[k2].equals(options.get(k).get("selectvalue"))) {
														checkBox.setChecked(true);
													}
												}
												selectvalue = options.get(k).get("selectvalue");
												selectedValues.add(selectvalue);
												checkBox.setTextSize(16);
											}
											tableRow.addView(linearLayout);

										} else if (fieldsort.equals("select")) {
											// 下拉框数据源的map集合
											String json = list_field_in.get(j).get("sjzd");
											ObjectMapper mapper = new ObjectMapper();
											List<Map<String, String>> options = mapper.readValue(json, List.class);

											String spinner_value = (String) valueName.get(fieldsign);
											// The index stays 0 when the stored value is absent or
											// matches no option, so the spinner then shows the
											// first option.
											int selectedindex = 0;
											for (int m = 0; m < options.size(); m++) {
												if (options.get(m).get("selectvalue").equals(spinner_value)) {
													selectedindex = m;
													break;
												}
											}

											// 创建下拉框
											Spinner spinner = new Spinner(SLGZDActivity.this);
											spinner.setPrompt("请选择" + fieldname);

											// 创建Adapter
											SimpleAdapter sip = new SimpleAdapter(SLGZDActivity.this, options,
													android.R.layout.simple_spinner_item, new String[] { "selectvalue" },
													new int[] { android.R.id.text1 });
											spinner.setAdapter(sip);
											spinner.setSelection(selectedindex);
											tableRow.addView(spinner);
										}
									}
									// The table is appended only after all its rows are built, so
									// a failure partway through leaves this form's table off
									// screen.
									ll_main.addView(tableLayout);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(SLGZDActivity.this);
				U.closeDialog();
			}
		});

	}

	/**
	 * Returns the field list of the last entry, across all maps, whose key is a substring of
	 * form_name. For example, keys "jb" and "jbxx" with form_name "jbxx" both match, and whichever
	 * comes later wins. With no match it returns a new empty list, so that form gets an empty
	 * table.
	 */
	public List<Map<String, String>> list_field(List<Map<String, List<Map<String, String>>>> list_field, String form_name) {
		List<Map<String, String>> valueName = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list_field.size(); i++) {
			Map<String, List<Map<String, String>>> map = list_field.get(i);
			for (Map.Entry<String, List<Map<String, String>>> entry : map.entrySet()) {
				String formName = entry.getKey();
				// contains, not equals, so a shorter form name that is part of a longer one also
				// matches.
				if (form_name.contains(formName)) {
					valueName = entry.getValue();
				}
			}
		}
		return valueName;
	}

	/**
	 * 把集合里面的内容进行遍历出来
	 * 
	 * @param list
	 *            需要遍历的集合
	 * @return 每个元素用，隔开
	 */
	public String changeList(List<String> list) {
		// For example, ["a","b","c"] gives "a,b,c", a single element gives just that element, and
		// a null or empty list gives "".
		StringBuffer str = new StringBuffer();
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Only the last element is appended without a trailing comma, so the result never
				// ends in ",".
				if (i == list.size() - 1) {
					str.append(list.get(i));
				} else {
					str.append(list.get(i) + ",");
				}
			}
		}
		return str.toString();
	}
}
