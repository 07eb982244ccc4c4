/*
 * Shows a non-approval notice for one application. onCreate fills the header text views from
 * Intent extras, then requests form data from the server and draws one table per form inside the
 * success callback. The response body is split on "#_#" into field definitions, stored values and
 * counts, each parsed as JSON with Jackson. For each form found in the values, list_field picks
 * that form's field definitions, and each field becomes a TableRow holding a label and a widget
 * chosen by its fieldsort. changeList joins a list of strings with commas.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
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
import java.util.Map.Entry;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/** 不予批准告知单 */
@SuppressLint("InflateParams")
public class BYPZGZDActivity extends Activity {
	private Intent intent;
	private TitleBar titleBar;
	/**
	 * Filled once in onCreate from Intent extras, before the request is sent.
	 */
	private TextView tv_sqf, tv_cnsj, tv_no, tv_sbdw, tv_thsj, tv_tip;
	/** 在此布局中会渲染我们查到的数据 */
	private LinearLayout ll_main;
	/** 读取json字符串用 */
	private ObjectMapper mapper = new ObjectMapper();
	/** 表单字段的集合，Map,Key为表单名称，Value为该表单下的字段 */
	private List<Map<String, List<Map<String, String>>>> list_field;
	/** 表单值集合，封装表单字段与值，Map,Key为表单名，Value是Map(),该Map的Key为字段中的fieldsign,Value为其值 */
	private List<Map<String, Map<String, Object>>> list_content;
	private List<Map<String, Integer>> list_count;
	/** 动态创建控件用 */
	private EditText editText, et_reason;
	/**
	 * Holds only the most recently created checkbox, because every option replaces it with a new
	 * instance.
	 */
	private CheckBox checkBox;
	/** 保存复选框的所有选项值 */
	private List<String> selectedValues = new ArrayList<String>();
	/**
	 * Holds the text of the last checkbox option processed, across all forms.
	 */
	private String selectvalue;
	private String reason;
	private Map<String, List<Map<String, Object>>> mapbd;
	private LinearLayout ll_reason;
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bu_yu_pi_zhun_gao_zhi_dan);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("不予批准告知单");
		tv_sqf = (TextView) findViewById(R.id.bypzgzd_tv_sqf);
		tv_cnsj = (TextView) findViewById(R.id.bypzgzd_tv_cnsj);
		tv_no = (TextView) findViewById(R.id.bypzgzd_tv_sqbh);
		tv_sbdw = (TextView) findViewById(R.id.bypzgzd_tv_cbdw);
		tv_thsj = (TextView) findViewById(R.id.bypzgzd_tv_thsj);
		tv_tip = (TextView) findViewById(R.id.bypzgzd_tip);
		intent = getIntent();
		final String aeaaName = intent.getStringExtra("aeaaName");
		final String startTime = intent.getStringExtra("startTime");
		final String runnumber = intent.getStringExtra("runnumber");
		String appPersonName = intent.getStringExtra("appPersonName");
		final String department_name=intent.getStringExtra("department_name");
		final String processKey=intent.getStringExtra("processKey");
		final String insid=intent.getStringExtra("insId");
		final String acceptPeriod=intent.getStringExtra("acceptPeriod");
		// The literal string "null" is shown as zero, so "null" gives "0个工作日" and "5" gives
		// "5个工作日".
		if(acceptPeriod.equals("null"))
		{
			tv_cnsj.setText(0+"个工作日");
		}else
		{
			tv_cnsj.setText(acceptPeriod+"个工作日");
		}
		tv_tip.setText("您（单位、个人）"
				+ "于" + startTime + "提交的关于《" + aeaaName + "》"+aeaaName+"申请。经审查，因事项有误不予批准，现决定不予批准。");
		tv_sbdw.setText(department_name);
		tv_no.setText(runnumber);
		tv_thsj.setText(startTime);
		tv_sqf.setText(appPersonName);
		// The query carries processKey and insId from the extras, and the views are built in
		// onSuccess only after the response arrives.
		U.get(U.HOST + "/mpt/seebasicform" + "?processkey="
				+ processKey + "&flowinsid=" + insid,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						// A body that is exactly the text "null" means there is nothing to show,
						// so the user gets a toast and the activity closes.
						if (json.equals("null")) {
							U.toast(BYPZGZDActivity.this,
									"您正在查看的审批事项当前处于梳理完善中建议您稍后访问");
							finish();
						} else {
							try {
								// The expected body is "A#_#B#_#C#_#D". With fewer than four parts
								// the indexing throws, the catch below only prints the stack
								// trace, and ll_main stays empty.
								String jsonA = json.split("#_#")[0];
								String jsonB = json.split("#_#")[1];
								String jsonC = json.split("#_#")[2];
								String result = json.split("#_#")[3];
								// If any of the first three parts is empty, nothing is drawn and
								// no message is shown.
								if (jsonA.equals("") || jsonB.equals("")
										|| jsonC.equals("")) {
								} else {
									// Each element maps a form name to its field definitions. Each
									// definition is a string map read below through the keys
									// fieldname, fieldsort, fieldsign, flowkey, formsign and sjzd.
									list_field = mapper
											.readValue(
													jsonA,
													new TypeReference<List<Map<String, List<Map<String, String>>>>>() {
													});
									// Each element maps a form name to a map from fieldsign to the
									// stored value.
									list_content = mapper
											.readValue(
													jsonB,
													new TypeReference<List<Map<String, Map<String, Object>>>>() {
													});
									list_count = mapper
											.readValue(
													jsonC,
													new TypeReference<List<Map<String, Integer>>>() {
													});
									// One TableLayout is built per form entry in the values, in
									// list order. A form with no matching definitions still adds
									// an empty table.
									for (int i = 0; i < list_content.size(); i++) {
										Map<String, Map<String, Object>> contnet_map = list_content
												.get(i);
										for (Entry<String, Map<String, Object>> entry : contnet_map
												.entrySet()) {
											String keyName = entry.getKey();
											Map<String, Object> valueName = entry
													.getValue();
											// The helper reads only its arguments, so calling it
											// on a fresh instance gives the same list as calling
											// it on this one.
											List<Map<String, String>> fieldList = new BYPZGZDActivity()
													.list_field(list_field, keyName);
											TableLayout tableLayout = new TableLayout(
													BYPZGZDActivity.this);
											TableLayout.LayoutParams params = new TableLayout.LayoutParams(
													LayoutParams.MATCH_PARENT,
													LayoutParams.WRAP_CONTENT);
											tableLayout.setLayoutParams(params);
											tableLayout.setGravity(Gravity.CENTER_VERTICAL);
											tableLayout.setStretchAllColumns(true);
											// Each field adds two children to the table: its row,
											// then a one-pixel grey divider below it.
											for (int j = 0; j < fieldList.size(); j++) {
												Map<String, String> map2 = new HashMap<String, String>();
												TableRow tableRow = new TableRow(
														BYPZGZDActivity.this);
												tableRow.setLayoutParams(params);
												tableRow.setGravity(Gravity.CENTER_VERTICAL);
												tableRow.setPadding(0, 15, 0, 15);
												tableLayout.addView(tableRow);

												// tableRow分割线
												View view = new View(
														BYPZGZDActivity.this);
												view.setBackgroundColor(Color.parseColor("#cccccc"));
												TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
														LayoutParams.MATCH_PARENT,
														1);
												view.setLayoutParams(params2);
												tableLayout.addView(view);

												// -----------------------------
												// 内容控件（textView）
												String fieldname = fieldList.get(j)
														.get("fieldname");
												String fieldsort = fieldList.get(j)
														.get("fieldsort");
												String fieldsign = fieldList.get(j)
														.get("fieldsign");
												String flowkey = fieldList.get(j)
														.get("flowkey");
												String formsign = fieldList.get(j)
														.get("formsign");
												// These static fields are overwritten for every
												// field, so after the loops they hold the flowkey
												// and formsign of the last field drawn.
												U.FLOWKEY = flowkey;
												U.FORMSIGN = formsign;
												TextView textView = (TextView) LayoutInflater
														.from(BYPZGZDActivity.this)
														.inflate(
																R.layout.textview,
																null);
												textView.setText(fieldname);
												// The label keeps a width of 200 pixels, while
												// stretchAllColumns shares the remaining width with
												// the widget column.
												textView.setWidth(200);
												tableRow.addView(textView);// 将textview添加到TableRow中
												// ---------------------------------

												// 内容控件（input,dateinput,numinput,textarea）
												if (fieldsort.equals("input")) {
													editText = (EditText) LayoutInflater
															.from(BYPZGZDActivity.this)
															.inflate(
																	R.layout.edittext,
																	null);
													editText.setSingleLine(true);
													tableRow.addView(editText);
													// The stored value is cast to String. A missing key
													// gives null, which the EditText shows as empty
													// text.
													editText.setText((String) valueName
															.get(fieldsign));
												} else if (fieldsort
														.equals("dateinput")) {
													editText = (EditText) LayoutInflater
															.from(BYPZGZDActivity.this)
															.inflate(
																	R.layout.edittext,
																	null);
													editText.setSingleLine(true);
													tableRow.addView(editText);
													editText.setText((String) valueName
															.get(fieldsign));
												} else if (fieldsort
														.equals("numinput")) {
													editText = (EditText) LayoutInflater
															.from(BYPZGZDActivity.this)
															.inflate(
																	R.layout.edittext,
																	null);
													// DigitsKeyListener(false, true) accepts digits and
													// one decimal point without a sign, so "12.5" can be
													// typed but "-3" cannot.
													editText.setInputType(InputType.TYPE_CLASS_NUMBER);
													DigitsKeyListener digitsKeyListener = new DigitsKeyListener(
															false, true);
													editText.setKeyListener(digitsKeyListener);
													editText.setSingleLine(true);
													tableRow.addView(editText);
													editText.setText((String) valueName
															.get(fieldsign));
												} else if (fieldsort
														.equals("textarea")) {
													editText = (EditText) LayoutInflater
															.from(BYPZGZDActivity.this)
															.inflate(
																	R.layout.edittext,
																	null);
													// Only textarea allows several lines. The other
													// three text kinds stay single-line.
													editText.setSingleLine(false);
													tableRow.addView(editText);
													editText.setText((String) valueName
															.get(fieldsign));
												}
												// -----------------------------------

												// 内容控件（checkbox）
												else if (fieldsort
														.equals("checkbox")) {
													LinearLayout linearLayout = new LinearLayout(
															BYPZGZDActivity.this);
													linearLayout
															.setOrientation(LinearLayout.VERTICAL);

													// The stored value lists the checked options
													// separated by commas, for example "A,C" becomes
													// ["A","C"], and each part is compared with the
													// option's selectvalue. With no stored value none
													// is checked.
													String[] checkedValues = valueName.get(fieldsign) == null ? new String[0] : ((String) valueName
															.get(fieldsign))
															.split(",");
													// 获取数据字典的内容
													String json_sjzd = fieldList.get(j)
															.get("sjzd");
													ObjectMapper mapper = new ObjectMapper();
													List<Map<String, String>> list = mapper
															.readValue(
																	json_sjzd,
																	List.class);
													for (int k = 0; k < list.size(); k++) {
														checkBox = new CheckBox(
																BYPZGZDActivity.this);
														linearLayout
																.addView(checkBox);
														checkBox.setText(list.get(
																k).get("selectvalue"));
														// An option is checked when any stored part equals
														// its text exactly. So "A, C" with a space checks A
														// but not C, because " C" differs from "C".
														for (int k2 = 0; k2 < checkedValues.length; k2++) {
															if (checkedValues[k2]
																	.equals(list.get(
																			k).get(
																			"selectvalue")))
																checkBox.setChecked(true);
														}
														selectvalue = list.get(k)
																.get("selectvalue");
														// 加入字典名字集合
														selectedValues
																.add(selectvalue);
														// 设置字体大小
														checkBox.setTextSize(16f);
													}
													tableRow.addView(linearLayout);
												}
												// -----------------------------------
												// 下拉列表
												else if (fieldsort
														.equals("select")) {
													String json_sjzd = fieldList.get(j)
															.get("sjzd");
													ObjectMapper mapper = new ObjectMapper();
													List<Map<String, String>> list = mapper
															.readValue(
																	json_sjzd,
																	List.class);
													// 遍历下拉列表，获取当前值对应的位置
													String spinner_value = (String) valueName
															.get(fieldsign);
													// The index stays 0 when the stored value is null or
													// matches no option, so the first option is shown.
													int selectedIndex = 0;
													for (int m = 0; m < list.size(); m++) {
														if (list.get(m)
																.get("selectvalue")
																.equals(spinner_value)) {
															selectedIndex = m;
															break;
														}
													}
													Spinner spinner = new Spinner(
															BYPZGZDActivity.this);
													spinner.setPrompt("请选择"
															+ fieldname);
													// Each option map feeds its selectvalue into the
													// platform spinner item's text1 view.
													SimpleAdapter sip = new SimpleAdapter(
															BYPZGZDActivity.this,
															list,
															android.R.layout.simple_spinner_item,
															new String[] { "selectvalue" },
															new int[] { android.R.id.text1 });
													spinner.setAdapter(sip);
													spinner.setSelection(selectedIndex);
													tableRow.addView(spinner);
												}
											}
											// The table is attached only after all of its rows, so
											// a form that throws midway is never added.
											ll_main.addView(tableLayout);
										}
									}
								}
							} catch (Exception e) {
								// A parse, cast or null error stops all further drawing. Tables
								// added for earlier forms stay on screen.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On network failure an error is shown and the dialog is closed. The
						// activity stays open, showing only the header fields.
						U.showNetErr(BYPZGZDActivity.this);
						U.closeDialog();
					}
				});
	}
	
	/**
	 * 取出表单名称一样数据
	 * @param list_field
	 * @param form_name
	 */
	@SuppressWarnings("unused")
	public List<Map<String, String>> list_field(
			List<Map<String, List<Map<String, String>>>> list_field,
			String form_name) {
		// Stays an empty list when no form name matches, so the caller draws an empty table.
		List<Map<String, String>> valueName = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list_field.size(); i++) {
			Map<String, List<Map<String, String>>> map = list_field.get(i);
			for (Entry<String, List<Map<String, String>>> entry : map
					.entrySet()) {
				String formName = entry.getKey();
				// Matching is by substring: key "jbxx" matches form name "jbxx_1". When several
				// keys match, the last one scanned wins.
				if (form_name.contains(formName)) {
					valueName = entry.getValue();
				}
			}
		}
		return valueName;
	}
	
	/**
	 * 将List<String>变为逗号分隔开
	 * 
	 * @param list
	 */
	@SuppressWarnings("unused")
	public String changeList(List<String> list) {
		// Joins the items in order with commas and nothing after the last, so ["A","B","C"] gives
		// "A,B,C". A null or empty list gives "".
		StringBuffer str = new StringBuffer();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Only the last item is appended without a trailing comma. Commas inside items are
				// not escaped, so "A,B" as one item looks the same as two items.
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
