/*
 * Builds an editable application form from a server response and packs what the user enters into
 * JSON for the next screen. onCreate copies routing extras into U and calls startForm. startForm
 * downloads four parts separated by "#_#": field definitions per form, saved values per form
 * instance, instance counts per form, and a flow instance id. It turns them into nested
 * TableLayouts inside ll_main and records each widget or current value in bigMap, keyed by form
 * name, then instance, then fieldsign. listdelete maps instance keys to their layouts, so the add
 * and delete links change the screen and bigMap together. next() walks bigMap, requires at least
 * one non-empty basic form value and passes the JSON on through U.JSON.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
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
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * 申报页面(基本资料)
 */
@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class ApplyFormActivity extends Activity  {
	// Key of the most recently created checkbox option in an added form instance. Each new option
	// overwrites it, and the click listeners read the field when they run, not the value it had
	// when they were created.
	private String option_key;
	// Scratch value used by the second pass of next() while counting filled basic form fields.
	private String value;
	// Form name matched in bigMap by the last add click. It selects the field definitions for the
	// new instance and is the first part of that instance's key.
	private String add_form_name;
	// Holds the last EditText built for an added instance. Each field map in bigMap keeps its own
	// reference, so overwriting this field never loses a widget.
	private  EditText editText; // 文本框控件
	// The per-instance table most recently created during the build. A delete click on a loaded
	// instance reassigns it to the table being removed.
	private  TableLayout new_tableLayout;
	private LinearLayout ll_main;
	// Form name of the map_field entry being built. After that loop ends it still holds the last
	// name, and that is the key under which bdlist is stored in bigMap.
	private String  first_part_formName;
	// Starting intent, kept so next() can read flag and nodeName from it.
	private Intent intent;
	private CheckBox checkBox; // 复选框控件
	// First response part: for each form name, the list of field descriptors with the keys
	// fieldname, fieldsort, fieldsign, flowkey, formsign and sjzd.
	private List<Map<String, List<Map<String,String>>>> list_field;
	private ObjectMapper mapper = new ObjectMapper();
	// Second response part: for each instance name (form name plus index), the saved value of each
	// fieldsign.
	private List<Map<String, Map<String,Object>>> list_content;
	// Third response part: for each form name, how many saved instances to build.
	private List<Map<String, Integer>> list_count;
	// Created once with the activity, so every date dialog opens at the date of that moment, not
	// at the date already in the field.
	private Calendar calendar = Calendar.getInstance();
	// Value of the last option picked in any loaded select field. All loaded spinners share it.
	private String sp_value; //select值
    // Records the last clicked state, keyed by option text for loaded forms and by option key for
    // added ones. next() does not read it.
    private Map<String,Boolean> isSelected = new HashMap<String, Boolean>();
    // Last comma-joined checkbox result computed for a loaded checkbox field.
    private String selectValue = null; 
    // Text of the checkbox clicked most recently, in any form.
    private String  checked_value;
    // Label of the last option picked in an added form's select field.
    private String key;
    // Value of the last option picked in an added form's select field. It also becomes the initial
    // entry of the next added select field.
    private String json_value;
	// 最终最重要的大集合
	private Map<String, List<Map<String, List<Map<String, Object>>>>> bigMap = new HashMap<String, List<Map<String, List<Map<String, Object>>>>>();
	// 用于删除的表单布局
	private List<Map<String, Object>> listdelete = new ArrayList<Map<String, Object>>();
	//用来装checkbox对象
	private Map<String,CheckBox> mapcheck = new HashMap<String,CheckBox>();
	//每个表单有几个
	private Map<String,Integer> map_geshu = new HashMap<String,Integer>();
	// Marker stored as a loaded checkbox field's value when none of its options is checked. The
	// first pass of next() turns it into an empty string.
	private String check_null = "##$##";

	// Adds the activity to CloseApplyActivity.closeApplyActivitys, resets U.FLOWINSID and copies
	// routing extras into U before calling startForm. The order matters because startForm builds
	// its request URL from those U values.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_apply_fragment_form);
		CloseApplyActivity.closeApplyActivitys.add(this);
		this.ll_main = (LinearLayout) this.findViewById(R.id.ll_main);
		
		// Cleared first so that, without a flag, the form is requested with an empty instance id.
		// The fourth response part sets the id again.
		U.FLOWINSID = "";
		this.intent = this.getIntent();
		// Flag "xg" loads an existing instance: the process key, instance id and both department
		// values come from the extras.
		if (this.intent.getStringExtra("flag") != null
				&& this.intent.getStringExtra("flag").equals("xg")) {
			U.PROCESSKEY = this.intent
					.getStringExtra("processkey");
			U.FLOWINSID = this.intent
					.getStringExtra("insId");
			U.BUSINESSDEP = this.intent
					.getStringExtra("businessdep");
			U.SONLEVELDEP = this.intent
					.getStringExtra("sonleveldep");
		}
		// Flag "bzxg" copies the same four extras as "xg" and also the run number.
		if (this.intent.getStringExtra("flag") != null
				&& this.intent.getStringExtra("flag").equals("bzxg")) {
			U.PROCESSKEY = this.intent
					.getStringExtra("processkey");
			U.FLOWINSID = this.intent
					.getStringExtra("insId");
			U.BUSINESSDEP = this.intent
					.getStringExtra("businessdep");
			U.SONLEVELDEP = this.intent
					.getStringExtra("sonleveldep");
			U.RUNNUMBER = this.intent
					.getStringExtra("runnumber");
		}
		this.startForm();
	}

	/*******************************
	 * 取基本资料
	 *******************************/
	public void startForm() {
		// Both query values come from U. For a start without a flag, flowinsid is the empty string
		// set in onCreate.
		String url = U.HOST + "/mpt/seebasicform" + "?processkey="
				+ U.PROCESSKEY + "&flowinsid=" + U.FLOWINSID;
		
		U.get(url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						// An empty body or the literal text "null" shows a toast and builds
						// nothing.
						if (result.equals("") || result.equals("null")) {
							U.toast(
									ApplyFormActivity.this,
									"");
						} else {
							try {
								// The body must hold at least four "#_#" parts. With fewer, the
								// indexing below throws into the outer catch, which only prints
								// the error, and the screen stays empty.
								String[] results = result.split("#_#");
								String jsonA = results[0];
								String jsonB = results[1];
								String jsonC = results[2];
								String jsonD = results[3];
								// The fourth part replaces the instance id even when the other
								// parts turn out empty.
								U.FLOWINSID = jsonD;
								// Any empty definition, content or count part returns here, before
								// any view is added.
								if (jsonA.equals("") || jsonB.equals("")|| jsonC.equals("")) {
									return;
								}
								// Jackson reads each part into the nested shape named by its
								// TypeReference. A malformed part throws into the outer catch and
								// aborts the whole build.
								list_field = mapper
										.readValue(jsonA,
												new TypeReference<List<Map<String, List<Map<String, String>>>>>() {
												});
								list_content = mapper
										.readValue(jsonB,
												new TypeReference<List<Map<String, Map<String, Object>>>>() {
												});
								list_count = mapper
										.readValue(jsonC,
												new TypeReference<List<Map<String, Integer>>>() {
												});
								// 遍历总数组
								for (int i = 0; i < list_field.size(); i++) {
									// Collects, for the forms of list_field element i, one
									// single-entry map per instance from the instance key to its
									// field list. It becomes this form's value in bigMap.
									List<Map<String, List<Map<String, Object>>>> bdlist = new ArrayList<Map<String, List<Map<String, Object>>>>();
									// 表单名的集合(第一部分)
									Map<String, List<Map<String, String>>> map_field = list_field
											.get(i);
									// TableLayout
									final TableLayout tableLayout = new TableLayout(
											ApplyFormActivity.this);
									// Outer table for all instances of this element. params1 is
									// reused below for every field row.
									TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(
											LayoutParams.FILL_PARENT,
											LayoutParams.WRAP_CONTENT);
									tableLayout.setLayoutParams(params1);
									tableLayout.setGravity(Gravity.CENTER_VERTICAL);
									tableLayout.setStretchAllColumns(true);
									tableLayout.setLayoutParams(params1);
									/********************************* 遍历第一部分的集合 **********************************/
									for (Entry<String, List<Map<String, String>>> first_entry : map_field
											.entrySet()) {
										// Each pass overwrites first_part_formName. The loops
										// below read it directly, and after the last pass it is
										// the bigMap key.
										first_part_formName = first_entry.getKey();

										List<Map<String, String>> one_part_value = first_entry
												.getValue(); // 第一部分的值
										// Looks the form name up in list_count. Only the first
										// match is used because of the break after the instance
										// loop.
										for (int m = 0; m < list_count.size(); m++) {
											Map<String, Integer> third_map = list_count
													.get(m);
											for (Entry<String, Integer> third_entry : third_map
													.entrySet()) {
												String third_part_formName = third_entry
														.getKey(); // 第三部分的表单名

												if (first_part_formName
														.equals(third_part_formName)) {
													int third_part_value = third_entry
															.getValue();

													// Builds one instance per counted entry. Instance n
													// is matched against the content key form name plus
													// n, e.g. form "xform" with count 2 looks for
													// "xform0" and "xform1". A count of 0 builds
													// nothing, not even the add link.
													for (int n = 0; n < third_part_value; n++) {
														// Set once this instance's content is found, so the
														// scan over list_content can stop.
														boolean second_flag = false;
														// Key of this instance in bdlist and tag of its
														// delete link. It keeps the value computed for the
														// last content entry examined.
														String deleteName = null;

														// 遍历第二部分
														for (int p = 0; p < list_content.size(); p++) {
															// map_bd包括 表单名+对应的map
															Map<String, List<Map<String, Object>>> bdmap = new HashMap<String, List<Map<String, Object>>>();

															Map<String, Map<String, Object>> map_content = list_content
																	.get(p);
															for (Entry<String, Map<String, Object>> second_entry : map_content
																	.entrySet()) {

																String second_part_formName = second_entry
																		.getKey();

																// Content key expected for instance n.
																String formName = first_part_formName
																		+ n;
																// A fresh UUID for each content entry examined.
																// deleteName is the form name, "#" and the UUID,
																// while the bare UUID tags the instance table, so a
																// delete click can find both from its tag.
																String uuid = UUID
																		.randomUUID()
																		.toString();
																deleteName = first_part_formName
																		+ "#"
																		+ uuid; // 删除键加一个id
																String layoutName = uuid;// table_layou加一id
																// 建一个新的TableLayout 用于删除
																new_tableLayout = new TableLayout(
																		ApplyFormActivity.this);
																/** 放到一个集合里，用于删除指定新建的表单 **/
																new_tableLayout
																		.setTag(layoutName);
																// The instance table is created and attached before
																// the key check, so every content entry examined
																// adds a table to the outer one, and only the
																// matching entry's table receives rows.
																tableLayout
																		.addView(new_tableLayout);

																if (second_part_formName
																		.equals(formName)) {
																	second_flag = true;
																	// Saved values of this instance, keyed by fieldsign.
																	// A missing key gives null, which leaves the widget
																	// empty.
																	final Map<String, Object> second_part_value = second_entry
																			.getValue();

																	// One single-entry map per field, from fieldsign to
																	// its widget or current value. next() reads this
																	// list.
																	final List<Map<String, Object>> listsj = new ArrayList<Map<String, Object>>();

																	/** 放到一个 大集合map， 用于删除指定新建的表单 **/
																	Map<String, Object> map_layout = new HashMap<String, Object>();
																	// Each listdelete entry holds exactly one key. The
																	// delete handlers rely on that when they strip the
																	// brackets from keySet().toString().
																	map_layout
																			.put(layoutName,
																					new_tableLayout);
																	listdelete
																			.add(map_layout);

																	/*****************************
																	 * 从第一部分集合中,遍历表单名称与数据的对应内容
																	 ****************************/
																	for (int j = 0; j < one_part_value
																			.size(); j++) {

																		// Per-field holder. The listeners below write into
																		// this same map, so the entry in listsj always shows
																		// the latest choice.
																		final Map<String, Object> map = new HashMap<String, Object>();

																		// Each field gets its own padded row, followed by a
																		// one-pixel grey line as a separator.
																		TableRow tableRow = new TableRow(
																				ApplyFormActivity.this);
																		tableRow.setLayoutParams(params1);
																		tableRow.setGravity(Gravity.CENTER_VERTICAL);
																		tableRow.setPadding(
																				0,
																				15,
																				0,
																				15);
																		new_tableLayout
																				.addView(tableRow);

																		View view = new View(
																				ApplyFormActivity.this);
																		view.setBackgroundColor(Color
																				.parseColor("#cccccc"));
																		TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
																				LayoutParams.FILL_PARENT,
																				1);
																		view.setLayoutParams(params2);
																		new_tableLayout
																				.addView(view);

																		String fieldname = one_part_value
																				.get(j)
																				.get("fieldname");

																		// A fieldsort other than the six handled below
																		// leaves only the label in the row and adds nothing
																		// to listsj, so next() never sends that field.
																		final String fieldsort = one_part_value
																				.get(j)
																				.get("fieldsort");

																		final String fieldsign = one_part_value
																				.get(j)
																				.get("fieldsign");

																		String flowkey = one_part_value
																				.get(j)
																				.get("flowkey");
																		String formsign = one_part_value
																				.get(j)
																				.get("formsign");

																		// 流程key
																		U.FLOWKEY = flowkey;
																		// U.FLOWKEY and U.FORMSIGN are overwritten for every
																		// field, so after the build they hold the last
																		// field's descriptor values.
																		U.FORMSIGN = formsign;

																		// Label inflated from R.layout.textview and fixed at
																		// 200 pixels wide.
																		TextView textView = (TextView) LayoutInflater
																				.from(ApplyFormActivity.this)
																				.inflate(
																						R.layout.textview,
																						null);
																		textView.setText(fieldname);
																		textView.setWidth(200);
																		tableRow.addView(textView);

																		// 为input文本框填入数据
																		if (fieldsort
																				.equals("input")) {
																			// For input, a single-line EditText is prefilled
																			// with the saved string. The widget itself goes into
																			// the map, so next() reads its text at submit time.
																			EditText editText = (EditText) LayoutInflater
																					.from(ApplyFormActivity.this)
																					.inflate(
																							R.layout.edittext,
																							null);
																			editText.setSingleLine(true);
																			tableRow.addView(editText);
																			editText.setText((String) second_part_value.get(fieldsign));
																			
																			map.put(fieldsign,editText);
																			listsj.add(map);
																		}
																		// 为dateinput文本框填入数据
																		else if (fieldsort.equals("dateinput")) {
																			// For dateinput, the same kind of EditText is built,
																			// but gaining focus opens a date dialog.
																			EditText editText = (EditText) LayoutInflater
																					.from(ApplyFormActivity.this)
																					.inflate(
																							R.layout.edittext,
																							null);
																			editText.setSingleLine(true);
																			tableRow.addView(editText);
																			editText.setOnFocusChangeListener(new OnFocusChangeListener() {

																				@Override
																				public void onFocusChange(
																						View v,
																						boolean hasFocus) {
																					if (hasFocus) {
																						// The dialog starts at calendar's date, not at the
																						// date already typed in the field.
																						int year = calendar
																								.get(Calendar.YEAR);
																						int month = calendar
																								.get(Calendar.MONTH);
																						int day = calendar
																								.get(Calendar.DAY_OF_MONTH);
																						DatePickerDialog datePickerDialog = new DatePickerDialog(
																								ApplyFormActivity.this,
																								new OnDateSetListener() {
																									// Writes through map.get(fieldsign), which is this
																									// EditText. The picker's month is 0-based, hence the
																									// +1, and nothing is zero-padded, e.g. month index 0
																									// and day 5 end the text with "-1-5".
																									@Override
																									public void onDateSet(
																											DatePicker view,
																											int year,
																											int monthOfYear,
																											int dayOfMonth) {
																										((EditText) map
																												.get(fieldsign))
																												.setText(year
																														+ "-"
																														+ (monthOfYear + 1)
																														+ "-"
																														+ dayOfMonth);
																									}
																								},
																								year,
																								month,
																								day);
																						datePickerDialog
																								.show();
																					}
																				}
																			});
																			editText.setText((String) second_part_value.get(fieldsign));
																			map.put(fieldsign,editText);
																			listsj.add(map);
																		}
																		// 为numinput文本框填入数据
																		else if (fieldsort.equals("numinput")) {
																			EditText editText = (EditText) LayoutInflater
																					.from(ApplyFormActivity.this)
																					.inflate(
																							R.layout.edittext,
																							null);
																			// For numinput, the DigitsKeyListener set after the
																			// input type decides what can be typed: digits and a
																			// decimal point, with no sign.
																			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
																			DigitsKeyListener digitsKeyListener = new DigitsKeyListener(
																					false,
																					true);
																			editText.setKeyListener(digitsKeyListener);
																			editText.setSingleLine(true);
																			tableRow.addView(editText);
																			editText.setText((String) second_part_value.get(fieldsign));
																			map.put(fieldsign,editText);
																			listsj.add(map);
																		}
																		// 为textarea文本框填入数据
																		else if (fieldsort.equals("textarea")) {
																			EditText editText = (EditText) LayoutInflater
																					.from(ApplyFormActivity.this)
																					.inflate(
																							R.layout.edittext,
																							null);
																			// For textarea, the field is built like input but
																			// can span several lines.
																			editText.setSingleLine(false);
																			tableRow.addView(editText);
																			editText.setText((String) second_part_value.get(fieldsign));
																			map.put(fieldsign,editText);
																			listsj.add(map);
																		}
																		// 为checkbox填入数据
																		// 值传入一个集合，选中的值用，隔开
																		else if (fieldsort
																				.equals("checkbox")) {
																			// For checkbox, the options are stacked vertically
																			// in one LinearLayout placed in the row.
																			LinearLayout linearLayout = new LinearLayout(
																					ApplyFormActivity.this);
																			linearLayout
																					.setOrientation(LinearLayout.VERTICAL);
																			// sjzd holds a JSON array of option objects. Each
																			// option's selectvalue is both its label and the
																			// value stored for it.
																			String json = one_part_value
																					.get(j)
																					.get("sjzd");

																			String saved_value = (String)second_part_value.get(fieldsign);
																			
																			// The saved checkbox value is a comma-separated
																			// list. An option starts checked when its text
																			// equals one of the parts; with no saved value
																			// none does.
																			String[] checkedValues = saved_value == null ? new String[0] : saved_value.split(",");
																			
																			ObjectMapper mapper = new ObjectMapper();
																			
																			// Options are parsed into plain maps. A parse
																			// failure throws into the outer catch and stops the
																			// whole build.
																			List<Map<String, String>> list = mapper.readValue(json, List.class);
																			
																			// Holds the checked option texts in the order they
																			// were checked. That order, not the option order,
																			// decides the joined string.
																			final List<String> list_checkbox = new ArrayList<String>();

																			for (int k = 0; k < list.size(); k++) {
																				final CheckBox checkBox = new CheckBox(ApplyFormActivity.this);
																				linearLayout.addView(checkBox);
																				checkBox.setText(list.get(k).get("selectvalue"));
																				
																			     // E.g. saved "A,C" with options A, B, C checks A and
																			     // C, but a saved "A, C" leaves C unchecked because "
																			     // C" differs from "C".
																			     for (int k2 = 0; k2 < checkedValues.length; k2++) {
																				    if(checkedValues[k2].equals(list.get(k).get("selectvalue"))){
																				    	 checkBox.setChecked(true);
																				    	 break;
																				    }
																				 }
																			    // Each initially checked option rewrites the field's
																			    // value with the list joined so far. With A and C
																			    // checked, the value ends as "A,C".
																			    if(checkBox.isChecked()){
																			    	String ck_value = checkBox.getText().toString();
																			    	list_checkbox.add(ck_value);
																					selectValue = new ApplyFormActivity().changeList(list_checkbox);
																					map.put(fieldsign,selectValue);
																			    }
																			    
																				checkBox.setTextSize(16);
																				// Clicks keep list_checkbox and the map entry in
																				// step with the boxes: checking appends the text and
																				// unchecking removes it.
																				checkBox.setOnClickListener(new View.OnClickListener() {
																					@Override
																					public void onClick(View view) {
																						CheckBox cb = (CheckBox) view;
																						if (cb.isChecked()) {
																							checked_value = cb
																									.getText()
																									.toString();
																							list_checkbox.add(checked_value);
																							isSelected.put(checked_value, true);
																							selectValue = new ApplyFormActivity().changeList(list_checkbox);
																							map.put(fieldsign,selectValue);
																						} else {
																							checked_value = cb
																									.getText()
																									.toString();
																							isSelected.put(checked_value, false);
																							list_checkbox.remove(checked_value);
																							selectValue = new ApplyFormActivity().changeList(list_checkbox);
																							// An empty list joins to "", so unchecking the last
																							// box stores check_null. E.g. from "A,C", unchecking
																							// A gives "C", and then unchecking C gives
																							// check_null.
																							if(!selectValue.equals("null") && !selectValue.equals("")){
																								map.put(fieldsign,selectValue);
																							}else{
																								map.put(fieldsign,check_null);
																							}
																						}
																					}
																				});
																			}
																			// No option matched the saved value, so the field
																			// starts as check_null rather than having no entry.
																			if(!map.containsKey(fieldsign)){
																				map.put(fieldsign,check_null);
																			}
																			
																			tableRow.addView(linearLayout);
																			listsj.add(map);
																		}
																		// select回显
																		else if (fieldsort.equals("select")) {
																			// For select, the options come from sjzd as for
																			// checkboxes. The spinner starts on the option whose
																			// selectvalue equals the saved value.
																			String json = one_part_value
																					.get(j)
																					.get("sjzd");
																			ObjectMapper mapper = new ObjectMapper();
																			List<Map<String, String>> list = mapper.readValue(json,List.class);
																			String spinner_value = (String) second_part_value.get(fieldsign);
																			// Defaults to the first option when nothing matches,
																			// including when no value was saved, because equals
																			// with null is false.
																			int selection = 0;
																			// 获取json里的值与已选中的值对比
																			for (int u = 0; u < list.size(); u++) {
																				if (list.get(u).get("selectvalue").equals(spinner_value)) 
																				{
																					selection = u;
																					break;
																				}
																			}

																			final Spinner spinner = new Spinner(ApplyFormActivity.this);
																			spinner.setPrompt("请选择"+fieldname);
																			// SimpleAdapter shows each option map's selectvalue
																			// in the text1 view of the spinner row.
																			SimpleAdapter sip = new SimpleAdapter(ApplyFormActivity.this,list,
																							android.R.layout.simple_spinner_item,new String[] { "selectvalue" },
																							new int[] { android.R.id.text1 });
																			// 将adapter装入spinner
																			spinner.setAdapter(sip);
																			spinner.setSelection(selection);

																			// When the spinner reports a selection, the chosen
																			// option's selectvalue goes into sp_value and into
																			// this field's map entry.
																			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

																				@Override
																				public void onItemSelected(
																						AdapterView<?> arg0,
																						View arg1,
																						int arg2,
																						long arg3) {
																					// Items are the option maps given to the adapter.
																					Map<String, String> s = (Map<String, String>) spinner
																							.getItemAtPosition(arg2);
																					for (String key : s.keySet()) {
																						if (key.equals("selectvalue")) {
																							sp_value = s.get(key);
																							map.put(fieldsign,sp_value);
																						}
																					}
																				}

																				@Override
																				public void onNothingSelected(
																						AdapterView<?> arg0) {
																					map.remove(sp_value);

																				}
																			});

																			// Initial entry until the listener runs. It holds
																			// sp_value as an earlier select field left it, or
																			// null for the first one, and the listener replaces
																			// it with this spinner's own choice.
																			map.put(fieldsign, sp_value);
																			listsj.add(map);
																			tableRow.addView(spinner);
																		}
																	}
																	// A basic form has a single instance keyed by the
																	// plain form name and gets no add or delete link.
																	// The break leaves the content scan.
																	if (first_part_formName.contains("basicform")) {

																		// 不是新添加 第一个表单名 : 每一项表单内容map
																		bdmap.put(
																				first_part_formName,
																				listsj);
																		// 每一个表单的内容List:bigmap
																		bdlist.add(bdmap);
																		break;
																	}

																	// For a repeatable form, instance 0 keeps the plain
																	// form name. Later instances use deleteName, so the
																	// key matches the tag of their delete link.
																	if (!first_part_formName
																			.contains("basicform")) {
																		// 添加表单 bdmap
																		if (n == 0) {
																			bdmap.put(
																					first_part_formName,
																					listsj);
																			bdlist.add(bdmap);
																			break;
																		}
																		bdmap.put(
																				deleteName,
																				listsj);
																		bdlist.add(bdmap);
																	}
																	// Leaves the entry loop after the first matching
																	// key. second_flag then ends the list_content scan.
																	break;
																}
															}
															if (second_flag) {
																break;
															}
														}
														// Each instance of a repeatable form is followed by
														// a right-aligned link row and a separator, both
														// added to the outer table after the instance's
														// table.
														if (!first_part_formName
																.contains("basicform")) {
															final TableRow tableRow = new TableRow(
																	ApplyFormActivity.this);
															tableRow.setGravity(Gravity.RIGHT);
															tableLayout
																	.addView(tableRow);

															final View separator = new View(
																	ApplyFormActivity.this);
															separator.setBackgroundColor(Color
																	.parseColor("#cccccc"));
															TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
																	LayoutParams.FILL_PARENT,
																	1);
															separator.setLayoutParams(params2);
															tableLayout
																	.addView(separator);

															// Instance 0 carries the add link, tagged with the
															// plain form name. Later instances carry a delete
															// link tagged with their deleteName.
															if (n == 0) {
																// 添加
																final TextView add_button = new TextView(
																		ApplyFormActivity.this);
																add_button
																		.setText("添加");
																add_button
																		.setTextSize(16);
																add_button
																		.setTextColor(Color
																				.parseColor("#2196f3"));
																add_button
																		.setTag(first_part_formName);
																add_button
																		.setGravity(Gravity.RIGHT);
																add_button
																		.setClickable(true);
																add_button
																		.getPaint()
																		.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
																tableRow.addView(add_button);
																add_button
																		.setOnClickListener(new View.OnClickListener() {
																			@Override
																			public void onClick(
																					View v) {
																				// The click does nothing when
																				// CommonUtils.isFastDoubleClick() returns true.
																				if (!CommonUtils.isFastDoubleClick()) {
																					
																					// 获取点击事件的tag属性值
																					String tag = (String) v
																							.getTag();
																					// Builds a new empty instance from the field
																					// definitions. It is appended to the end of ll_main,
																					// below every loaded form, not inside this form's
																					// table.
																					TableLayout tableLayoutxj = new TableLayout(
																							ApplyFormActivity.this);
																					tableLayoutxj
																							.setGravity(Gravity.CENTER_VERTICAL);
																					tableLayoutxj
																							.setStretchAllColumns(true);

																					List<Map<String, String>> listadd = new ArrayList<Map<String, String>>();

																					TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
																							LayoutParams.MATCH_PARENT,
																							LayoutParams.WRAP_CONTENT);
																					tableLayoutxj
																							.setLayoutParams(layoutParams);

																					final Map<String, List<Map<String, Object>>> bdmap = new HashMap<String, List<Map<String, Object>>>();
																					final List<Map<String, Object>> listsj = new ArrayList<Map<String, Object>>();

																					// Replaced by this form's list from bigMap when the
																					// tag matches, so the new instance joins the same
																					// list that next() walks.
																					List<Map<String, List<Map<String, Object>>>> bdlist = new ArrayList<Map<String, List<Map<String, Object>>>>();

																					// 遍历遍历最大的集合
																					Iterator<Entry<String, List<Map<String, List<Map<String, Object>>>>>> iterator = bigMap
																							.entrySet()
																							.iterator();
																					while (iterator
																							.hasNext()) {

																						Entry<String, List<Map<String, List<Map<String, Object>>>>> next = iterator
																								.next();
																						String formname = next
																								.getKey();

																						// The tag is the form name set on the add link,
																						// compared with each bigMap key.
																						if (formname
																								.equals(tag)) {
																							add_form_name = formname;
																							bdlist = next
																									.getValue();

																						}
																					}

																					/*****************
																					 * 找到需要添加的模块，遍历第一大集合
																					 ********************/
																					for (int i = 0; i < list_field
																							.size(); i++) {
																						// Takes the field definitions from the first
																						// list_field element that has an entry for
																						// add_form_name.
																						Map<String, List<Map<String, String>>> map = list_field
																								.get(i);
																						listadd = map.get(add_form_name);
																						if (listadd != null) {
																							break;
																						}
																					}

																					// Fields are built in definition order. Here the
																					// separator is added before each row, and nothing is
																					// prefilled.
																					for (int j = 0; j < listadd
																							.size(); j++) {

																						final Map<String, Object> map = new HashMap<String, Object>();

																						TableRow tableRow = new TableRow(
																								ApplyFormActivity.this);
																						tableRow.setGravity(Gravity.CENTER_VERTICAL);
																						tableRow.setPadding(
																								0,
																								5,
																								0,
																								2);

																						View view = new View(
																								ApplyFormActivity.this);
																						view.setBackgroundColor(Color
																								.parseColor("#cccccc"));
																						TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
																								LayoutParams.FILL_PARENT,
																								1);
																						view.setLayoutParams(params2);
																						tableLayoutxj
																								.addView(view);
																						tableLayoutxj
																								.addView(tableRow);
																						
																						String json = null;
																						String fieldname = listadd
																								.get(j)
																								.get("fieldname");
																						final String fieldsign = listadd
																								.get(j)
																								.get("fieldsign");
																						String fieldsort = listadd
																								.get(j)
																								.get("fieldsort");
																					
																						// For input, the EditText gets both id and tag j,
																						// its index in the definition list.
																						if (fieldsort
																								.equals("input")) {
																							
																							TextView textView = (TextView) LayoutInflater.from(ApplyFormActivity.this).inflate(
																											R.layout.textview,
																											null);
																							textView.setText(fieldname);
																							tableRow.addView(
																									textView,
																									200,
																									LayoutParams.WRAP_CONTENT);
																							
																							// Assigned to the shared editText field, but the map
																							// keeps this exact widget, so a later assignment
																							// does not affect what next() reads.
																							editText = (EditText) LayoutInflater.from(ApplyFormActivity.this).inflate(
																											R.layout.edittext,
																											null);
																							editText.setSingleLine(true);
																							editText.setId(j);
																							editText.setTag(j);
																							map.put(fieldsign,editText);
																							listsj.add(map);
																							tableRow.addView(editText);

																						}

																						// For dateinput, focus opens the same date dialog as
																						// for loaded fields, writing into the widget kept in
																						// map.
																						if (fieldsort
																								.equals("dateinput")) {
																						
																							TextView textView = (TextView) LayoutInflater
																									.from(ApplyFormActivity.this)
																									.inflate(
																											R.layout.textview,
																											null);
																							textView.setText(fieldname);
																							tableRow.addView(textView,
																											200,
																											LayoutParams.WRAP_CONTENT);

																							editText = (EditText) LayoutInflater
																									.from(ApplyFormActivity.this)
																									.inflate(
																											R.layout.edittext,
																											null);
																							editText.setSingleLine(true);
																							editText.setFocusable(true);
																							map.put(fieldsign,editText);
																							listsj.add(map);
																							editText.setOnFocusChangeListener(new OnFocusChangeListener() {

																								@Override
																								public void onFocusChange(
																										View v,
																										boolean hasFocus) {
																									if (hasFocus) {
																										int year = calendar
																												.get(Calendar.YEAR);
																										int month = calendar
																												.get(Calendar.MONTH);
																										int day = calendar
																												.get(Calendar.DAY_OF_MONTH);
																										DatePickerDialog datePickerDialog = new DatePickerDialog(
																												ApplyFormActivity.this,
																												new OnDateSetListener() {
																													// Same "year-month-day" text as for loaded fields,
																													// with the 0-based month raised by one and no zero
																													// padding.
																													@Override
																													public void onDateSet(
																															DatePicker view,
																															int year,
																															int monthOfYear,
																															int dayOfMonth) {

																														((EditText) map
																																.get(fieldsign))
																																.setText(year
																																		+ "-"
																																		+ (monthOfYear + 1)
																																		+ "-"
																																		+ dayOfMonth);
																													}
																												},
																												year,
																												month,
																												day);
																										datePickerDialog
																												.show();
																									}
																								}
																							});
																							tableRow.addView(editText);

																						}

																						// For numinput, the input type is number with the
																						// decimal flag, and the key listener admits digits
																						// and a decimal point.
																						if (fieldsort
																								.equals("numinput")) {
																						
																							
																							TextView textView = (TextView) LayoutInflater
																									.from(ApplyFormActivity.this)
																									.inflate(
																											R.layout.textview,
																											null);
																							textView.setText(fieldname);
																							tableRow.addView(textView,
																											200,
																											LayoutParams.WRAP_CONTENT);

																							editText = (EditText) LayoutInflater
																									.from(ApplyFormActivity.this)
																									.inflate(
																											R.layout.edittext,
																											null);
																							DigitsKeyListener digitsKeyListener = new DigitsKeyListener(
																									false,
																									true);
																							editText.setKeyListener(digitsKeyListener);
																							editText.setSingleLine(true);
																							editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
																							map.put(fieldsign,editText);
																							listsj.add(map);

																							tableRow.addView(editText);

																						}
																						// For textarea, a multi-line EditText is added after
																						// its label.
																						if (fieldsort
																								.equals("textarea")) {

																							
																							TextView textView = (TextView) LayoutInflater
																									.from(ApplyFormActivity.this)
																									.inflate(
																											R.layout.textview,
																											null);
																							textView.setText(fieldname);
																							tableRow.addView(textView,
																											200,
																											LayoutParams.WRAP_CONTENT);
																							editText = (EditText) LayoutInflater
																									.from(ApplyFormActivity.this)
																									.inflate(
																											R.layout.edittext,
																											null);
																							editText.setSingleLine(false);

																							map.put(fieldsign,editText);
																							listsj.add(map);
																							tableRow.addView(editText);

																						}
																						// For checkbox, the options go straight into the row
																						// after the label, each with a fresh UUID key. The
																						// field's value is the list of those keys, and
																						// next() looks each key up in mapcheck to see which
																						// boxes are checked.
																						if (fieldsort
																								.equals("checkbox")) {
																							json = listadd
																									.get(j)
																									.get("sjzd");
																							ObjectMapper mapper = new ObjectMapper();

																							List<Map<String, String>> list = null;
																							// A parse failure is printed and list stays null.
																							try {
																								list = mapper.readValue(json,List.class);
																							} catch (Exception e) {
																								e.printStackTrace();
																							}

																							TextView textView = (TextView) LayoutInflater
																									.from(ApplyFormActivity.this)
																									.inflate(
																											R.layout.textview,
																											null);
																							textView.setText(fieldname);
																							tableRow.addView(textView,
																											200,
																											LayoutParams.WRAP_CONTENT);

																							List<String> listcheckbox = new ArrayList<String>();
																							for (int k = 0; k < list
																									.size(); k++) {
																								checkBox = new CheckBox(ApplyFormActivity.this);
																								tableRow.addView(checkBox);
																								checkBox.setText(list.get(k).get("selectvalue"));

																								// 每个新添加表单的每个选项各用一个键，next()按键找回它的checkbox
																								option_key = UUID.randomUUID().toString();
																								listcheckbox.add(option_key);
																								checkBox.setChecked(false);
																								checkBox.setTextSize(16);
																								
																								// This listener only updates isSelected. The
																								// submitted value comes from each box's checked
																								// state, read in next().
																								checkBox.setOnClickListener(new View.OnClickListener() 
																								{
																										@Override
																										public void onClick(
																												View v) {
																											CheckBox cb = (CheckBox) v;
																											if (cb.isChecked()) {
																												checked_value = cb.getText()
																														.toString();
																												isSelected.put(
																														option_key,
																														true);
																											} else {
																												isSelected.put(
																														checked_value,
																														false);
																											}
																										}
																									});

																								// mapcheck ties the option key to its box so next()
																								// can find it.
																								mapcheck.put(option_key,checkBox);
																								
																								// Runs once per option, so listsj holds this same
																								// map once per option. next() reads it each time and
																								// writes the same key, so the result does not
																								// change.
																								map.put(fieldsign,listcheckbox);
																								listsj.add(map);

																							}
																						}
																						// For select, the spinner shows each option's
																						// selectoption text, while loaded selects show
																						// selectvalue, and it starts on the first option.
																						if (fieldsort
																								.equals("select")) {
																							json = listadd
																									.get(j)
																									.get("sjzd");
																							ObjectMapper mapper = new ObjectMapper();

																							List<Map<String, String>> list = null;
																							try {
																								list = mapper.readValue(json,List.class);
																							} catch (Exception e) {
																								e.printStackTrace();
																							}

																							TextView textView = (TextView) LayoutInflater
																									.from(ApplyFormActivity.this)
																									.inflate(
																											R.layout.textview,
																											null);
																							textView.setText(fieldname);
																							tableRow.addView(textView,
																											200,
																											LayoutParams.WRAP_CONTENT);

																							final Spinner spinner = new Spinner(ApplyFormActivity.this);
																							spinner.setPrompt("请选择"+fieldname);
																							SimpleAdapter sip = new SimpleAdapter(ApplyFormActivity.this,list,
																											android.R.layout.simple_spinner_item,new String[] { "selectoption" },
																											new int[] { android.R.id.text1 });
																							// 将adapter装入spinner
																							spinner.setAdapter(sip);
																							spinner.setSelection(0);

																							spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

																								@Override
																								public void onItemSelected(
																										AdapterView<?> arg0,
																										View arg1,
																										int arg2,
																										long arg3) {
																									// The item's toString text is parsed with JSONObject
																									// to get selectoption and selectvalue, and the value
																									// is stored under fieldsign. A parse failure is
																									// printed and leaves the entry as it was.
																									String s = spinner
																											.getItemAtPosition(arg2)
																											.toString();
																									try {
																										JSONObject jsonObject = new JSONObject(s);
																										key = jsonObject
																												.getString("selectoption");
																										json_value = jsonObject
																												.getString("selectvalue");
																										map.put(fieldsign,json_value); 
																									} catch (Exception e) {
																										e.printStackTrace();
																									} 
																								}

																								@Override
																								public void onNothingSelected(
																										AdapterView<?> arg0) {
																									map.remove(key);

																								}
																							});
																							
																							// Initial entry is json_value as an earlier pick in
																							// an added select left it, or null if there was
																							// none. The listener replaces it when it runs.
																							map.put(fieldsign,json_value);
																							listsj.add(map);
																							tableRow.addView(spinner);

																						}

																					}
																							
																							/*******************************
																							 * 用UUID区分新添加的表单
																							 ******************************/
																							final String new_bm_id = UUID.randomUUID().toString();
																							 
																							// Instance key is the form name, "#" and a UUID. It
																							// names the bigMap entry, the listdelete entry and
																							// the delete link's tag, which is how a delete click
																							// finds all three.
																							final String new_name = add_form_name
																									+ "#"
																									+ new_bm_id;
																							
																							// For an added instance, the listdelete key is the
																							// full name#uuid, whereas loaded instances use the
																							// bare UUID.
																							Map<String, Object> map = new HashMap<String, Object>();
																							map.put(new_name,
																									tableLayoutxj);
																							listdelete.add(map);
																							
																							final TextView button_delete = new TextView(ApplyFormActivity.this);
																							button_delete
																									.setText("删除");
																							button_delete
																									.setTextSize(16);
																							button_delete
																									.setTextColor(Color
																											.parseColor("#2196f3"));
																							button_delete
																									.setClickable(true);
																							button_delete
																									.getPaint()
																									.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
																							button_delete
																									.setGravity(Gravity.RIGHT);
																							button_delete
																									.setTag(new_name);
																							button_delete
																									.setOnClickListener(new View.OnClickListener() {
																										@Override
																										public void onClick(
																												View v) {
																											// str is the form name before "#". The loop finds
																											// that form's bigMap list and removes the instance
																											// map whose key equals the whole tag. Only after
																											// such a removal is the layout taken off the screen;
																											// otherwise a toast reports failure and nothing
																											// changes.
																											if (!CommonUtils.isFastDoubleClick()) {
																												
																											// 获取点击事件的tag属性值
																											String tag = (String) v.getTag();
																											String str = tag.split("#")[0];
																											boolean del_flag = false;

																											for (Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : bigMap.entrySet()) {
																												String key = entry.getKey();

																												if (key.equals(str)) {

																													List<Map<String, List<Map<String, Object>>>> value = entry.getValue();

																													for (int m = 0; m < value.size(); m++) {
																														Map<String, List<Map<String, Object>>> map = value.get(m);
																														for (Entry<String, List<Map<String, Object>>> entry2 : map.entrySet()) {
																															String formname = entry2.getKey();
																															if (tag.equals(formname)) {
																																del_flag = true;
																																break;
																															}
																														}
																														if (del_flag) {
																															value.remove(m);
																															break;
																														}
																													}
																													if (del_flag) {
																														break;
																													}
																												}
																											}
																											if (del_flag) {
																												for (int z = 0; z < listdelete.size(); z++) {
																													// Each listdelete map has one key, so
																													// keySet().toString() is "[key]", and dropping the
																													// first and last character gives the key.
																													String key = listdelete.get(z).keySet().toString();
																													key = key.substring(1, key.length() - 1);
																													if (key.equals(tag)) {
																														TableLayout tableLayout = (TableLayout) listdelete.get(z).get(key);
																														// Added instances were placed in ll_main, so
																														// that is where they are removed from.
																														ll_main.removeView(tableLayout);

																													}
																												}
																											} else {
																												U.toast(ApplyFormActivity.this,"删除失败");
																											}
																											}
																										}
																									});
																							// The delete link row closes the new instance's
																							// table.
																							TableRow tableRow = new TableRow(ApplyFormActivity.this);
																							tableRow.setGravity(Gravity.RIGHT);
																							tableRow.addView(button_delete);
																							tableLayoutxj.addView(tableRow);
																							ll_main.addView(tableLayoutxj);
																							// 存到集合里
																							bdmap.put(
																									new_name,
																									listsj);
																							// This adds to the list found in bigMap. If no
																							// bigMap key matched, bdlist is still the new empty
																							// list made above.
																							bdlist.add(bdmap);
																				}
																				}
																		});
															} else {
																// 删除
																TextView del_button = new TextView(
																		ApplyFormActivity.this);
																// Delete link for a loaded instance, tagged with its
																// deleteName.
																del_button
																		.setText("删除");
																del_button
																		.setTextSize(16);
																del_button
																		.setTextColor(Color
																				.parseColor("#2196f3"));
																del_button
																		.setTag(deleteName);
																del_button
																		.setGravity(Gravity.RIGHT);
																del_button
																		.setClickable(true);
																del_button
																		.getPaint()
																		.setFlags(
																				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
																tableRow.addView(del_button);

																del_button
																		.setOnClickListener(new View.OnClickListener() {
																			@Override
																			public void onClick(
																					View v) {
																				if (!CommonUtils.isFastDoubleClick()) {
																				// 获取点击事件的tag属性值
																				String tag = (String) v
																						.getTag();
																				// The same bigMap search as for added instances: the
																				// form name before "#" selects the list, and the
																				// whole tag selects the instance map to remove.
																				String str = tag.split("#")[0];
																				boolean del_flag = false;

																				for (Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : bigMap
																						.entrySet()) {
																					String key = entry.getKey();

																					if (key.equals(str)) {

																						List<Map<String, List<Map<String, Object>>>> value = entry
																								.getValue();

																						for (int m = 0; m < value
																								.size(); m++) {
																							Map<String, List<Map<String, Object>>> map = value
																									.get(m);
																							for (Entry<String, List<Map<String, Object>>> entry2 : map
																									.entrySet()) {
																								String formname = entry2
																										.getKey();

																								if (tag.equals(formname)) {
																									del_flag = true;
																									break;
																								}
																							}
																							if (del_flag) {
																								value.remove(m);
																								break;
																							}
																						}
																						if (del_flag) {
																							break;
																						}
																					}
																				}
																				if (del_flag) {

																					// 获取点击的删除button值
																					String del_button_tag = (String) v
																							.getTag();

																					// The part after "#" is the UUID that keys the
																					// instance table in listdelete.
																					String del_layout = del_button_tag
																							.split("#")[1];
																					
																					// 遍历listdelete 移除指定的TableLayout
																					for (int z = 0; z < listdelete
																							.size(); z++) {
																						// 遍历集合得到键名
																						String key = listdelete
																								.get(z)
																								.keySet()
																								.toString();
																						key = key.substring(1,key.length() - 1);
																						if (key.equals(del_layout)) {
																							// The table, this link row and its separator are all
																							// removed from the outer table, so the screen loses
																							// the whole instance. new_tableLayout is reused to
																							// hold the table being removed.
																							new_tableLayout = (TableLayout) listdelete.get(z).get(key);
																					
																							tableLayout.removeView(new_tableLayout);
																							
																							tableLayout.removeView(tableRow);
																							tableLayout.removeView(separator);
																							
																						}
																					}
																				} else {
																					// Shown when no instance in bigMap has this tag. The
																					// screen is left as it was.
																					U.toast(ApplyFormActivity.this,"删除失败");
																				}

																				}
																			}
																		});
															}
														}
													}
													// Only the first matching count entry is used for
													// this form name.
													break;
												}
											}
										}
									}

									// 存到大集合
									bigMap.put(first_part_formName, bdlist);

									// 添加第一部分的所有内容
									ll_main.addView(tableLayout);
								}
									
							}catch(Exception e){
								// Any exception from parsing or building is only printed. Element
								// tables already added to ll_main stay on screen.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A request failure shows the network error from U.showNetErr, and nothing
						// is built.
						U
								.showNetErr(ApplyFormActivity.this);
					}
				});
	}

	/*******************
	 * finish
	 *******************/
	public void back(View view) {
		// Closes the form without reading or saving anything.
		finish();
	}

	/*******************
	 * 处理提交json数据
	 *******************/
	public void next(View view) {
		
		 // Makes two passes over bigMap. The first builds form_map (numbered instance name to the
		 // JSON of its fields) and map_geshu (form name to instance count). The second counts
		 // non-empty basic form values, and nothing is passed on when that count is 0.
		 if(!CommonUtils.isFastDoubleClick()){
			 
		  Map<String,String> form_map = new HashMap<String,String>();
		  Map<String,Object> zj_map = new HashMap<String,	Object>();
		  String zj_json   = "";
		  String zj_key   = "";
		  String zj_value = "";
		 /***********************
		  * 拼获的数据
		  ********************/
		   for (Entry<String, List<Map<String,List<Map<String,Object>>>>> entry : bigMap.entrySet()) 
		   {
		  /***** 表单名 *****/
		    String key = entry.getKey();
		  /***** 表单对应的内容 *****/
		    List<Map<String, List<Map<String,Object>>>> value = entry.getValue();
		  /***** 表单添加的数量 ****/
		  map_geshu.put(key, value.size());
		  // Instances are renumbered by list position: the part before "#" plus the index. E.g.
		  // keys "xform", "xform#u1" and "xform#u2" become "xform0", "xform1" and "xform2", so
		  // gaps left by deletes close up.
		  for (int i = 0; i < value.size(); i++) 
		  {
		     Map<String,List<Map<String,Object>>> map = value.get(i);
		  for (Entry<String, List<Map<String,Object>>> entry2 : map.entrySet()) 
		  {
		    String formname = entry2.getKey();
		  /***** 得到每个表单的名称,要加上序号 ****/
	              String name = formname.split("#")[0];
		      formname = (name + i);
			  List<Map<String, Object>> list = entry2.getValue();
			  for (int j = 0; j < list.size(); j++) 
			  {
				// Each field map holds a single key, so its first key is the fieldsign.
				zj_key = list.get(j).keySet().iterator().next().toString();
				
				try {
					
					// Text widgets are read at submit time and trimmed.
					zj_value = ((EditText)list.get(j).get(zj_key)).getText().toString().trim();
				
				} catch (Exception e) {
					// Values that are not widgets land here. Null, "null" and "" become "". A list
					// of checkbox keys gives, for each box, a comma followed by its text if
					// checked or by nothing if not, e.g. options A, B and C with only B checked
					// give ",,B,".
					try {
		              // checkbox未勾选时返回值为""  
					if(list.get(j).get(zj_key) == null || list.get(j).get(zj_key).equals("null") || list.get(j).get(zj_key).equals("") ){
						zj_value = "";
					}else{
						List<String> list_checkvalue  = (List<String>)list.get(j).get(zj_key);
						String checkvalues = "";
						for (int k = 0; k < list_checkvalue.size(); k++) {
							String checkvalue = "";
							if(mapcheck.get(list_checkvalue.get(k)).isChecked()){
								checkvalue = mapcheck.get(list_checkvalue.get(k)).getText().toString();
							}
						    checkvalues = (checkvalues + "," +checkvalue);
						}
						zj_value = checkvalues;
					}
					}catch (Exception e1) {
						// Plain string values, such as a loaded checkbox or select value, are sent
						// as they are, except check_null, which becomes "".
						if(list.get(j).get(zj_key).toString().equals(check_null)){
							zj_value = "";
						}else{
							zj_value = list.get(j).get(zj_key).toString();
						}
					}
					
				}
			
					// zj_map collects every field of this one instance. It is re-serialized after
					// each field, so the JSON stored in form_map holds all of them.
					zj_map.put(zj_key, zj_value); 
				 try {
					  zj_json = mapper.writeValueAsString(zj_map);
				 } catch (Exception e) {
					e.printStackTrace();
				 }
			}
				  
		  // One JSON string per numbered instance. zj_map is then replaced, so fields from one
		  // instance never appear in the next.
		  form_map.put(formname, zj_json);
		  zj_json = null;
		  zj_map  = new HashMap<String, Object>();
		    }
		   }
		  }
		  try {
		  // u counts the non-empty values found in basic form instances.
		  int u=0;
		  for (Entry<String, List<Map<String,List<Map<String,Object>>>>> entry : bigMap.entrySet()) 
		  {
		     List<Map<String, List<Map<String,Object>>>> list_value = entry.getValue();
		  for (int i = 0; i < list_value.size(); i++) 
		  {
		     String key = list_value.get(i).keySet().iterator().next().toString();
		  
		  //判断是否为基本资料
		  if(key.contains("basicform")){
			  // Only instances whose key contains "basicform" are counted; other forms never
			  // affect the check.
			  List<Map<String, Object>> list = list_value.get(i).get(key);
			  for (int m = 0; m < list.size(); m++) {
				zj_key = list.get(m).keySet().iterator().next().toString();
				
				try {
					// Values are read as in the first pass, except that in the last fallback only
					// "null" and "" count as empty.
					value =  ((EditText)list.get(m).get(zj_key)).getText().toString().trim();
				} catch (Exception e) {
					try {
						// checkbox未勾选时返回值为""  
						if(list.get(m).get(zj_key) == null || list.get(m).get(zj_key).equals("null") || list.get(m).get(zj_key).equals("") ){
							value = "";
						}else{
							List<String> list_checkvalue  = (List<String>)list.get(m).get(zj_key);
							String checkvalues = "";
							for (int k = 0; k < list_checkvalue.size(); k++) {
								String checkvalue = "";
								if(mapcheck.get(list_checkvalue.get(k)).isChecked()){
									checkvalue = mapcheck.get(list_checkvalue.get(k)).getText().toString();
								}
							    checkvalues = (checkvalues + "," +checkvalue);
							}
							value = checkvalues;
						}
					} catch (Exception e1) {
						if(list.get(m).get(zj_key).toString().equals("null") || list.get(m).get(zj_key).toString().equals("")){
							value = "";
						}else{
							value = list.get(m).get(zj_key).toString();
						}
					}
				}
				if(!value.equals("")){
					u++;
				}
			 }
		   }
		  } 
		 }
		  // At least one non-empty basic form value is required. Otherwise a toast explains this
		  // and next() stops.
		  if(u==0){
			  U.toast(this, "申请基本表单至少填一项");
			  return;
		  }
		String nodeName = "";
		String json = "";
		// form_map and map_geshu are serialized separately and joined with "#_#", the same
		// separator the server response uses. U.JSON carries the result to
		// StartApplyMaterialActivity.
		String form_json = mapper.writeValueAsString(form_map);  //表单的json
	    String geshu_json = mapper.writeValueAsString(map_geshu);  //每个表单填写的个数
	   
	    json = form_json + "#_#" + geshu_json;
		
		
				Intent intent = new Intent(this,StartApplyMaterialActivity.class);
				U.JSON = json;

				String flag;
				// Without a flag, the next screen gets "" for both flag and nodeName. With one,
				// nodeName is also copied from the starting intent, and U.NODENAME holds the same
				// value.
				if (this.intent.getStringExtra("flag") == null) {
					flag = "";
				} else {
					flag = this.intent.getStringExtra("flag");
					nodeName = this.intent.getStringExtra("nodeName");
				}

				intent.putExtra("flag", flag);
				intent.putExtra("nodeName", nodeName);
				U.NODENAME = nodeName;
				this.startActivity(intent);
			
		 } catch (Exception e) {
			 // Serialization or start failures are only printed, and the screen stays as it is.
			 e.printStackTrace();
		 }
		  
		 }
	 }

	/***********************************
	   * list换成String
	 ************************************/
     public String changeList(List<String> list){
		   		// Joins the items with commas, no spaces and no trailing comma, e.g. ["A", "C"]
		   		// gives "A,C". A null or empty list gives "", which the checkbox click handler
		   		// replaces with check_null.
		   		StringBuffer  buffer = new  StringBuffer();
		   		if(list != null && list.size()>0){
		   			for (int i = 0; i < list.size(); i++) {
		   				if(i == list.size()-1){
		   					buffer.append(list.get(i));
		   				}else{
		   					buffer.append(list.get(i) + ",");
		   				}
		   			}
		   		}
		   		 return buffer.toString();
	}
}
