/*
 * Builds an application form at run time from a field description fetched from the server, and
 * submits what the user enters. onCreate copies intent extras into static fields of U, then
 * startForm requests the description, splits the response, and lays out one TableLayout of
 * labelled inputs per table while recording each input in big_map. Tables whose name lacks
 * "basicform" get an add link that clones the table's fields into a new instance, and each clone
 * has a delete link that removes it from big_map and from the layout. next() walks big_map, reads
 * every field's current value, serializes one JSON string per instance plus a per-table instance
 * count, and moves on only if some basicform field is non-empty. Fields such as listsj, mapbd,
 * bdsjjh, editText and selectvalue are shared scratch state that gets reassigned as each table or
 * instance is built, so the order of building steps matters.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextPaint;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.briverex.nhzwt.util.ActivityUtil;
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
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Builds an application form at run time from the server's field description and keeps every input
 * in big_map. big_map maps a table name to a list of instances. Each instance is a one-entry map
 * from its instance key to a list of one-entry field maps. The first instance is keyed by the
 * plain table name, added ones by "name#uuid". Each field map holds fieldsign → EditText,
 * option-key list or chosen string.
 */
@TargetApi(16)
@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class TestActivity extends FragmentActivity{
	Map<String, String> map;
	// Name of the table whose add link was clicked last, found by scanning big_map. It selects
	// that table's field descriptors and is the prefix of the new instance key.
	private String add_form_name;
	private List<Map<String, List<Map<String, Object>>>> add_value;
	// Table currently being built in startForm's loop; replaced for each table.
	private TableLayout tableLayoutz;
	private CheckBox checkBox;
	private EditText editText;
	private LinearLayout ll;
	// Field-map list of the instance being built. It is replaced for each table and for each added
	// instance, then stored in mapbd under the instance key.
	private List<Map<String, Object>> listsj;
	Map<String, Object> mapsj = new HashMap<String, Object>();
	// Created once and never moved, so every date picker opens on the date when the activity was
	// created, not on the field's current text.
	private Calendar calendar = Calendar.getInstance();
	// Scratch value used by next() while counting non-empty basicform fields.
	private String value;
	// One-entry maps from an added instance key ("table#uuid") to its TableLayout, so the delete
	// handler can find the view to remove from ll_main.
	private List<Map<String, Object>> listdelete = new ArrayList<Map<String, Object>>();
	// A table's instance list. startForm gives each table a fresh list and puts it into big_map.
	// The add handler rebinds this field to the clicked table's existing list, so adding to it
	// changes big_map directly.
	private List<Map<String, List<Map<String, Object>>>> bdsjjh = new ArrayList<Map<String, List<Map<String, Object>>>>();
	// One-entry map from an instance key to that instance's listsj.
	private Map<String, List<Map<String, Object>>> mapbd;
	// Parsed field description: each element maps one table name to its field descriptors, which
	// hold flowkey, formsign, fieldname, fieldsign, fieldsort and, for choice fields, sjzd.
	private List<Map<String, List<Map<String, String>>>> list_field;
	private LinearLayout ll_main, ll_reason;;
	private Intent intent;
	private Spinner spinner;
	// A HashMap, so next() visits tables in hash order, not in the order the server listed them.
	private Map<String, List<Map<String, List<Map<String, Object>>>>> big_map = new HashMap<String, List<Map<String, List<Map<String, Object>>>>>();
	private String form_name;
	private String new_name;
	// Fourth "#_#" segment of the startForm response; it replaces U.FLOWINSID.
	private String jsonD;
	// Option key → its checkbox, read by next() for checked state.
	private Map<String, CheckBox> mapcheck = new HashMap<String, CheckBox>();
	private Map<String, Boolean> isSelected = new HashMap<String, Boolean>();
	private ObjectMapper mapper = new ObjectMapper();
	private String key;
	private String checked_value;
	private String selectvalue;
	private List<String> option_keys = new ArrayList<String>();
	private String formName;
	// Table name → number of instances. next() fills it, and it becomes the part of U.JSON after
	// "#_#".
	private Map<String, Integer> map_geshu = new HashMap<String, Integer>();
	private String sp_value;
	private EditText et_reason;
	private String reason;
	// Comma-joined checked labels of the basic-table checkbox field clicked last. All checkbox
	// fields share it, and it holds check_null when nothing is checked.
	private String selectValue = null;
	// Marker stored for a checkbox field with no box checked. next() turns it into an empty
	// string.
	private String check_null = "##$##";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_apply_fragment_form);
		
		// Registers this activity in two static lists so other screens can close it.
		ActivityUtil.activities.add(this);
		CloseApplyActivity.closeApplyActivitys.add(this);
		
		ll = (LinearLayout) findViewById(R.id.start_apply_fragment_form_ll);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_reason = (LinearLayout) findViewById(R.id.ll_reason);
		et_reason = (EditText) findViewById(R.id.et_bz_reason);
		
		// Cleared before the extras are read. A launch without the "xg" or "bzxg" flag therefore
		// requests the form with an empty flowinsid, while an edit passes the existing instance
		// id.
		U.FLOWINSID = "";
		//传递进来的值
		intent = getIntent();
		if (intent.getStringExtra("flag") != null && intent.getStringExtra("flag").equals("xg")) {
			U.PROCESSKEY = intent.getStringExtra("processkey");
			U.FLOWINSID = intent.getStringExtra("insId");
			U.BUSINESSDEP = intent.getStringExtra("businessdep");
			U.SONLEVELDEP = intent.getStringExtra("sonleveldep");
		}
		// "bzxg" copies the same four values as "xg", and also keeps the reason and sets
		// U.RUNNUMBER.
		if (intent.getStringExtra("flag") != null && intent.getStringExtra("flag").equals("bzxg")) {
			U.PROCESSKEY = intent.getStringExtra("processkey");
			U.FLOWINSID = intent.getStringExtra("insId");
			U.BUSINESSDEP = intent.getStringExtra("businessdep");
			U.SONLEVELDEP = intent.getStringExtra("sonleveldep");
			reason = intent.getStringExtra("reason");
			U.RUNNUMBER = intent.getStringExtra("runnumber");
			
		}
		startForm();
	}
	// Puts the process key and instance id into the query string and passes a callback to U.get.
	// onSuccess then builds the whole form from the response body.
	private void startForm() {
		// 请求网络，获取列表数据
				String url = U.HOST+"/mpt/seebasicform"+"?processkey="+U.PROCESSKEY+"&flowinsid="+U.FLOWINSID;
				U.get(url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String result = responseInfo.result;
						System.out.println("result+++++++++"+result);
						// An empty body or the text "null" means there is no form to show: a toast
						// is shown and the activity finishes without building anything.
						if (result.equals("") || result.equals("null")) {
							U.toast(TestActivity.this, "您正在查看的审批事项当前处于梳理完善中建议您稍后访问");
							finish();
						}
						else {
							try {
								// Segment 0 holds the fields JSON and segment 3 the instance id. A
								// body with fewer than four segments throws before any table is
								// built, the catch at the end prints it, and the screen stays
								// empty.
								String [] str = result.split("#_#");//截串
								String jsonA = str[0]; //字段json
								System.out.println("jsonA+++++++++"+jsonA);
								jsonD = str[3];    //流程实例编号
								U.FLOWINSID = jsonD;
								// The generic TypeReference makes Jackson produce typed lists of
								// maps instead of raw objects.
								list_field = mapper.readValue(jsonA, new TypeReference<List<Map<String, List<Map<String, String>>>>>() {});
								for (int i = 0; i < list_field.size(); i++) {
									// Fresh containers for each table, so each table's first
									// instance gets its own list in big_map rather than sharing
									// one with the previous table.
									mapbd = new HashMap<String, List<Map<String, Object>>>();
									bdsjjh = new ArrayList<Map<String, List<Map<String, Object>>>>();
									
									Set<String> set = list_field.get(i).keySet();
									Iterator<String> iter = set.iterator();
									// Each description element has a single key, the table name,
									// which indexes the element's field list below.
									String bm = iter.next().toString();
									
									List<Map<String, String>> table_fields = list_field.get(i).get(bm); //表下的字段
									tableLayoutz = new TableLayout(TestActivity.this);//创建表格
									tableLayoutz.setGravity(Gravity.CENTER_VERTICAL); //对齐方式
									tableLayoutz.setStretchAllColumns(true); //自适应宽度
									
									View view = new View(TestActivity.this);   //创建view
									view.setBackgroundColor(R.color.normal_font_color);    //设置view背景颜色
									TableLayout.LayoutParams params_view = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1); //布局参数
									view.setLayoutParams(params_view); //设置参数
									tableLayoutz.addView(view);//加到tablelayout
									
									TableRow tableRow = new TableRow(TestActivity.this);
									tableRow.setGravity(Gravity.RIGHT);//添加行对齐方式

									tableLayoutz.setTag(R.id.bm, bm);
									TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
									params1.setMargins(0, 10, 0, 10);
									tableLayoutz.setLayoutParams(params1); 
									// Each field of this table adds its one-entry map here; the
									// list is registered under bm after the loop.
									listsj = new ArrayList<Map<String,Object>>();
									for (int j = 0; j < table_fields.size(); j++) {
										// A new map for every field, so each map holds exactly one
										// fieldsign. next() relies on this when it reads only the
										// first key.
										Map<String, Object> map = new HashMap<String, Object>();
										TableRow tablerow = new TableRow(TestActivity.this);
										tablerow.setGravity(Gravity.CENTER_VERTICAL);//添加行对齐方式
										tablerow.setPadding(0, 15, 0, 15);//行的四个方向的间距
										// The row is added before its grey separator, so every
										// field row is followed by a one-pixel line.
										tableLayoutz.addView(tablerow);
										
										View view2 = new View(TestActivity.this);
										view2.setBackgroundColor(Color.parseColor("#cccccc"));
										TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
										view2.setLayoutParams(params2);
										tableLayoutz.addView(view2);
										
										String flowkey = table_fields.get(j).get("flowkey");
										String formsign = table_fields.get(j).get("formsign");
										String fieldname = table_fields.get(j).get("fieldname");
										String fieldsign = table_fields.get(j).get("fieldsign");
										String fieldsort = table_fields.get(j).get("fieldsort");
										
										/*****输入框*****/
										if (fieldsort.equals("input")) {
											TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
											textView.setText(fieldname);
											tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
											
											editText = (EditText)LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext, null);
											editText.setSingleLine(true);
											// Every single-line input of one table gets the table
											// index as its id and tag.
											editText.setId(i);
											editText.setTag(i);
											
											// Stores the EditText itself, not its text, so next()
											// reads whatever is typed at submit time.
											map.put(fieldsign, editText);
											listsj.add(map);
											tablerow.addView(editText);
										}
										
										/*****日期*****/
										if (fieldsort.equals("dateinput")) {
											TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
											textView.setText(fieldname);
											tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
											
											editText = (EditText)LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext, null);
											editText.setSingleLine(true);
											editText.setFocusable(true);
											final String fieldsign1 = fieldsign;
											map.put(fieldsign, editText);
											listsj.add(map);
											// Gaining focus opens a DatePickerDialog. The chosen
											// date is written as year-month-day with the 0-based
											// month plus one and no zero padding, e.g. monthOfYear
											// 2 and day 5 give "Y-3-5".
											editText.setOnFocusChangeListener(new OnFocusChangeListener() {
												
												@Override
												public void onFocusChange(View v, boolean hasFocus) {
													if (hasFocus) {
														int	year = calendar.get(Calendar.YEAR);
														int month = calendar.get(Calendar.MONTH);
														int	day = calendar
														.get(Calendar.DAY_OF_MONTH);
														// 使用DatePickerDialog来展示日期选择框
														DatePickerDialog datePickerDialog = new DatePickerDialog(
														TestActivity.this,
														new DatePickerDialog.OnDateSetListener() {
															@Override
															public void onDateSet(DatePicker view,
														     int year, int monthOfYear, int dayOfMonth) {
																  EditText textView;
																  // Finds the box through the field's own map and
																  // fieldsign1, because the editText field has been
																  // reassigned by later fields by the time the dialog
																  // returns.
																  textView = (EditText) map.get(fieldsign1);
																  textView.setText((year)
																  + "-" + (monthOfYear + 1)
																  + "-" + dayOfMonth);
															  }
														  }, year, month, day);
														  // 显示日期选择框
														 datePickerDialog.show();
														  }
														  }
														  });

											tablerow.addView(editText);
										}
										
										if (fieldsort.equals("numinput")) { 
											TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
											textView.setText(fieldname);
											tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
											
											editText = (EditText)LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext, null);
											// First argument false means no sign, second true
											// means a decimal point is allowed: "12.5" can be
											// typed, "-3" cannot.
											DigitsKeyListener digitsKeyListener = new DigitsKeyListener(
													false, true);
											editText.setKeyListener(digitsKeyListener);//强制类型输入
											editText.setSingleLine(true);
											editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);	
											
											map.put(fieldsign, editText);
											listsj.add(map);
											tablerow.addView(editText);

										}
										if (fieldsort.equals("textarea")) {
											TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
											textView.setText(fieldname);
											tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
											
											editText = (EditText)LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext, null);
											editText.setSingleLine(false);  //可多行输入
											map.put(fieldsign, editText);
											listsj.add(map);
											
											tablerow.addView(editText);	
										}
										
										/*****多选框******/
										if (fieldsort.equals("checkbox")) {
											// sjzd is a JSON list of option maps; each option's
											// "selectvalue" is used as the checkbox label.
											String json = table_fields.get(j).get("sjzd");
											ObjectMapper mapper = new ObjectMapper();
											
											// There is no local try here, so malformed option JSON
											// jumps to the outer catch and stops building this and
											// all later tables.
											List<Map<String, String>> list = mapper.readValue(json, List.class);
											TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
											textView.setText(fieldname);
											tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
											LinearLayout linearLayout = new LinearLayout(TestActivity.this);
											linearLayout.setOrientation(LinearLayout.VERTICAL);
											final List<String> list_checkbox = new ArrayList<String>();
											for (int k = 0; k < list.size(); k++) {
												checkBox = new CheckBox(TestActivity.this);
												linearLayout.addView(checkBox);
												checkBox.setText(list.get(k).get("selectvalue"));
												selectvalue = list.get(k).get("selectvalue");
												checkBox.setChecked(false);
												checkBox.setTextSize(16);
												// The box was just unchecked, so this always stores
												// check_null as the field's starting value.
												if (!checkBox.isChecked()) {
													selectValue = check_null;
													map.put(fieldsign, selectValue);
												}
												checkBox.setOnClickListener(new OnClickListener() {
													
													@Override
													public void onClick(View view) {
														CheckBox cb = (CheckBox) view;
														if (cb.isChecked()==true) {
															checked_value = cb.getText().toString();
															list_checkbox.add(checked_value);
															isSelected.put(checked_value, true);
															// changeList joins the labels with commas and reads
															// no instance state.
															selectValue = new TestActivity().changeList(list_checkbox);
															map.put(fieldsign, selectValue);
														}
														else{
															checked_value = cb.getText().toString();
															isSelected.put(checked_value, false);
															list_checkbox.remove(checked_value);
															selectValue = new TestActivity().changeList(list_checkbox);
															if(!selectValue.equals("null") && !selectValue.equals("")){
																map.put(fieldsign, selectValue);
															}
															else if(selectValue.equals("null") || selectValue.equals("")){
																selectValue = check_null;
																map.put(fieldsign, selectValue);
															}
														}
													}
												});
											}
											// Makes sure a field whose shared selectValue is empty
											// or the text "null" holds the marker before the map
											// is registered.
											if (selectValue.equals("null") || selectValue.equals("")) {
												selectValue = check_null;
												map.put(fieldsign, check_null);
											}
											listsj.add(map);
											
											tablerow.addView(linearLayout);
										}
										
										
										/**select**/
										if (fieldsort.equals("select")) {
											String json = table_fields.get(j).get("sjzd");
											ObjectMapper mapper = new ObjectMapper();
											List<Map<String, String>> list = mapper.readValue(json, List.class);

											TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
											textView.setText(fieldname);
											tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
											final Spinner spinner = new Spinner(TestActivity.this);
											// The adapter shows each option's "selectvalue". When
											// an item is chosen, the listener stores that label
											// under fieldsign.
											spinner.setPrompt("请选择" + fieldname);
											
											SimpleAdapter sip = new SimpleAdapter(TestActivity.this, list,
											android.R.layout.simple_spinner_item,
											new String[] { "selectvalue" },
											new int[] { android.R.id.text1 });
											spinner.setAdapter(sip);
											spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
												
												@Override
												public void onItemSelected(
														AdapterView<?> parent, View view,
														int position, long id) {
													// Each adapter item is the option map itself; only
													// its "selectvalue" entry is copied.
													Map<String, String> s = (Map<String, String>) spinner.getItemAtPosition(position);
													for (String key : s.keySet()) {
														if (key.equals("selectvalue")) {
															sp_value = s.get(key);
															map.put(fieldsign, sp_value);
														}
													}
												}
												
												@Override
												public void onNothingSelected(AdapterView<?> parent) {
													map.remove(sp_value);
												}
											});
											// Until the first selection callback runs, the field
											// holds whatever sp_value currently contains: the last
											// label chosen in any spinner, or null.
											map.put(fieldsign, sp_value);
											listsj.add(map);
											
											tablerow.addView(spinner);
										}
										
										// Overwritten for every field, so after the loop these
										// hold the last field's flowkey and formsign.
										U.FLOWKEY = flowkey;
										U.FORMSIGN = formsign;
									}
									// Only non-basic tables can repeat; each gets an underlined
									// "添加" link tagged with its table name.
									if (!bm.contains("basicform")) {
										final TextView button = new TextView(TestActivity.this);
										button.setText("添加");
										button.setTextSize(16);
										button.setTextColor(Color.parseColor("#2196f3"));
										button.setTag(bm);
										button.setGravity(Gravity.RIGHT);
										button.setClickable(true);
										TextPaint tp = button.getPaint();
							            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
										
										button.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View view) {
													// Table name of the clicked link, set at 404.
													String tag = (String) view.getTag();
												
													final TableLayout tableLayoutxj = new TableLayout(TestActivity.this);
													tableLayoutxj.setGravity(Gravity.CENTER_VERTICAL);//对齐方式
													tableLayoutxj.setStretchAllColumns(true);
													List<Map<String, String>> listadd = new ArrayList<Map<String,String>>();
													TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
													tableLayoutxj.setLayoutParams(params); 
													// Resets the shared builders so the new instance
													// gets its own field list and key map.
													mapbd = new HashMap<String, List<Map<String, Object>>>();
													listsj = new ArrayList<Map<String,Object>>();
													// Finds the clicked table's instance list in
													// big_map. Binding bdsjjh to it lets the final add
													// append the new instance to big_map.
													Set<Entry<String, List<Map<String, List<Map<String, Object>>>>>> set = big_map.entrySet();

													for(Iterator<Entry<String, List<Map<String, List<Map<String, Object>>>>>> iter = set.iterator();iter.hasNext();){
														Entry<String, List<Map<String, List<Map<String,Object>>>>> entry = iter.next();  
													     formName = entry.getKey(); //表名
													     System.out.println("表名"+formName);
													     if (formName.equals(tag)) {
														    add_form_name = formName;  //被点击表名
														    bdsjjh = entry.getValue();  //字段内容
													}
				
												}
													// Field descriptors for the clicked table come from
													// the first list_field element that contains it.
													for (int i = 0; i < list_field.size(); i++) {
														listadd = list_field.get(i).get(add_form_name); 
														if (listadd != null) {
															break;
														}
														
													}
													// Repeats the startForm field building for each
													// descriptor, but with row ids taken from the field
													// index j and tighter padding.
													for (int j = 0; j < listadd.size(); j++) {
														Map<String, Object> map = new HashMap<String, Object>();
														TableRow tablerow = new TableRow(TestActivity.this);
														tablerow.setGravity(Gravity.CENTER_VERTICAL);//添加行对齐方式
														tablerow.setPadding(0, 5, 0, 2);//行的四个方向的间距
														
														View view2 = new View(TestActivity.this);
														view2.setBackgroundColor(Color.parseColor("#cccccc"));
														TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
														view2.setLayoutParams(params2);
														tableLayoutxj.addView(view2);
														
														tableLayoutxj.addView(tablerow);
														String fieldname = listadd.get(j).get("fieldname");
														String fieldsign = listadd.get(j).get("fieldsign");
														String fieldsort = listadd.get(j).get("fieldsort");
														/**输入框**/
														if (fieldsort.equals("input")) {
															TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
															textView.setText(fieldname);
															tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
															
															editText = (EditText)LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext, null);
															editText.setSingleLine(true);
															// Here the field index, not the table index, becomes
															// the id and tag.
															editText.setId(j);
															editText.setTag(j);
															
															map.put(fieldsign, editText);
															listsj.add(map);
															tablerow.addView(editText);
														}
														
														/**日期**/
														if (fieldsort.equals("dateinput")) {
															TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
															textView.setText(fieldname);
															tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
															
															editText = (EditText)LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext, null);
															editText.setSingleLine(true);
															editText.setFocusable(true);
															final String fieldsign1 = fieldsign;
															map.put(fieldsign, editText);
															listsj.add(map);
															editText.setOnFocusChangeListener(new OnFocusChangeListener() {
																
																@Override
																public void onFocusChange(View v, boolean hasFocus) {
																	if (hasFocus) {
																		int	year = calendar.get(Calendar.YEAR);
																		int month = calendar.get(Calendar.MONTH);
																		int	day = calendar.get(Calendar.DAY_OF_MONTH);
																		// 使用DatePickerDialog来展示日期选择框
																		DatePickerDialog datePickerDialog = new DatePickerDialog(
																		TestActivity.this,
																		new DatePickerDialog.OnDateSetListener() {
																		@Override
																		public void onDateSet(DatePicker view,
																		int year, int monthOfYear, int dayOfMonth) {
																			  EditText textView;
																			  // Uses this instance's map, not the shared editText,
																			  // which later fields will have replaced.
																			  textView = (EditText) map.get(fieldsign1);
																			  textView.setText((year)+ "-" + (monthOfYear + 1)
																					  + "-" + dayOfMonth);
																		  }
																	  }, year, month, day);
																	 // 显示日期选择框
																	 datePickerDialog.show();
																	  }
																}
																  });

													tablerow.addView(editText);
												}
														
													if (fieldsort.equals("numinput")) { 
														TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
														textView.setText(fieldname);
														tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
														
														editText = (EditText)LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext, null);
														DigitsKeyListener digitsKeyListener = new DigitsKeyListener(false, true);
														editText.setKeyListener(digitsKeyListener);//强制类型输入
														editText.setSingleLine(true);
														editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);	
														
														map.put(fieldsign, editText);
														listsj.add(map);
														tablerow.addView(editText);

													}
														
														if (fieldsort.equals("textarea")) {
															TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
															textView.setText(fieldname);
															tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
															
															editText = (EditText)LayoutInflater.from(TestActivity.this).inflate(R.layout.edittext, null);
															editText.setSingleLine(false);  //可多行输入
															map.put(fieldsign, editText);
															listsj.add(map);
															
															tablerow.addView(editText);	
														}
														
														/*****多选框*****/
														if (fieldsort.equals("checkbox")) {
															String json = listadd.get(j).get("sjzd");
															ObjectMapper mapper = new ObjectMapper();
															// Unlike the basic path, a parse failure here is
															// caught for this field alone.
															List<Map<String, String>> list = null;
															try {
																list = mapper.readValue(json, List.class);
															} catch (Exception e) {
																	e.printStackTrace();
															}
													
															TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
															textView.setText(fieldname);
															tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
																
																
															// Local list that hides the field of the same name;
															// it belongs to this field of this instance only.
															List<String> option_keys = new ArrayList<String>();
															for (int k = 0; k < list.size(); k++) {
																// Each option of an added instance gets its own key in
																// the field's list; next() looks each key up in
																// mapcheck to see whether its box is checked.
																checkBox = new CheckBox(TestActivity.this);
																// Here checkboxes go straight into the row, not into
																// a vertical LinearLayout as in the first instance.
																tablerow.addView(checkBox);
																checkBox.setText(list.get(k).get("selectvalue"));
																// A random UUID key keeps identical labels from
																// different instances apart in mapcheck.
																selectvalue = UUID.randomUUID().toString();
																option_keys.add(selectvalue);
																checkBox.setChecked(false);
																checkBox.setTextSize(16);
																checkBox.setOnClickListener(new OnClickListener() {
																		
																		@Override
																		public void onClick(View view) {
																			CheckBox cb = (CheckBox) view;
																				if (cb.isChecked()==true) {
																					checked_value = cb.getText().toString();
																					isSelected.put(selectvalue, true);
																				}
																				else{
																					isSelected.put(checked_value, false);
																				}
																			}
																	});
																mapcheck.put(selectvalue, checkBox);
																// The field's value is the list of option keys,
																// which next() casts back to List<String>.
																map.put(fieldsign, option_keys);
																listsj.add(map);
														}
															
														}
														
														/**select**/
														if (fieldsort.equals("select")) {
															String json = listadd.get(j).get("sjzd");
															ObjectMapper mapper = new ObjectMapper();
															List<Map<String, String>> list = null;
															try {
																list = mapper.readValue(json, List.class);
															} catch (Exception e) {
																	e.printStackTrace();
															}

															TextView textView = (TextView)LayoutInflater.from(TestActivity.this).inflate(R.layout.textview, null);
															textView.setText(fieldname);
															tablerow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
															spinner = new Spinner(TestActivity.this);
															spinner.setPrompt("请选择" + fieldname);
															
															// The adapter displays each option's "selectoption"
															// text rather than "selectvalue".
															SimpleAdapter sip = new SimpleAdapter(TestActivity.this, list,
															android.R.layout.simple_spinner_item,new String[] { "selectoption" },
															new int[] { android.R.id.text1 });
															spinner.setAdapter(sip);
															spinner.setSelection(0);    //添加初始默认显示的值
															final String json_value = null;
															spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
																	
																	@Override
																	public void onItemSelected(
																			AdapterView<?> parent,View view,
																			int position, long id) {
																		// Tries to parse the chosen item's string form as a
																		// JSON object and store its "selectvalue". Any parse
																		// failure is printed and leaves the stored value
																		// unchanged.
																		String s = (spinner.getItemAtPosition(position)).toString();
																			System.out.println("被选中" + s);
																			JSONObject jsonObject;
																				try {
																					jsonObject = new JSONObject(s);
																					jsonObject.getString("selectoption");
																					String json_value = jsonObject.getString("selectvalue");
																					map.put(fieldsign, json_value);
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																		}
																	
																	@Override
																	public void onNothingSelected(AdapterView<?> parent) {
																		map.remove(key);
																	}
																});
															// json_value is a final null here, so the field
															// starts as null, which next() turns into an empty
															// string.
															map.put(fieldsign, json_value);
															listsj.add(map);
																
														tablerow.addView(spinner);
													}
												}
													// Instance key is table name + "#" + UUID. The
													// delete handler and next() split on "#" to recover
													// the table name.
													String new_bm_id = UUID.randomUUID().toString();
													new_name = add_form_name+"#"+new_bm_id;
													Map<String, Object> map = new HashMap<String, Object>();
													UUID.randomUUID().toString();
													// Lets the delete handler find this instance's view
													// by its key.
													map.put(new_name, tableLayoutxj);
													listdelete.add(map);
													
													final TextView button_delete = new TextView(TestActivity.this);
													button_delete.setText("删除");
													button_delete.setTextSize(16);
													button_delete.setTextColor(Color.parseColor("#2196f3"));
													button_delete.setClickable(true);
													TextPaint tp = button_delete.getPaint();
										            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
										            button_delete.setGravity(Gravity.RIGHT);
													// The delete link carries the full instance key, so
													// it removes only its own instance.
													button_delete.setTag(new_name);
													button_delete.setOnClickListener(new OnClickListener() {
														
														@Override
														public void onClick(View v) {
															String tag = (String) v.getTag();
															System.out.println(tag);  //表名加随机码
															// Table name part of the key, used to pick the right
															// list in big_map.
															String str = tag.split("#")[0]; //表名
															boolean del_flag = false;
															// Looks in the table's instance list for the entry
															// keyed by tag. The first instance, keyed by the
															// plain name, never matches, so only added instances
															// can be deleted.
															for (Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : big_map.entrySet()) {
																String key = entry.getKey();
																if (key.equals(str)) {
																	List<Map<String, List<Map<String, Object>>>> value = entry.getValue();
																	for (int i = 0; i < value.size(); i++) {
																		Map<String, List<Map<String, Object>>> map = value.get(i);
																		for (Entry<String, List<Map<String, Object>>> entry2 : map.entrySet()) {
																			String formname = entry2.getKey();
																			if (tag.equals(formname)) {
																				del_flag = true;
																				break;
																			}
																		}
																		if (del_flag) {
																			// Removing at i and breaking at once means the shift
																			// in later indexes never affects this loop.
																			value.remove(i);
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
																	// keySet().toString() of a one-entry map is "[key]";
																	// the substring strips the brackets, e.g. "[t#ab]"
																	// becomes "t#ab".
																	String key = listdelete.get(z).keySet().toString();
																	key = key.substring(1, key.length()-1);
																	if (key.equals(tag)) {
																		TableLayout tableLayout = (TableLayout) listdelete.get(z).get(key);
																		// Only the view is removed; the listdelete entry
																		// stays in place.
																		ll_main.removeView(tableLayout);
																	}
																}
															}
															else{
																// Shown when the key was not found in big_map.
																U.toast(TestActivity.this, "删除失败");
															}
														}
													});
													
													TableRow tableRow = new TableRow(TestActivity.this);
													tableRow.setGravity(Gravity.RIGHT);
													tableRow.addView(button_delete);
													tableLayoutxj.addView(tableRow);
													// The new table is appended at the bottom of
													// ll_main, after all existing tables.
													ll_main.addView(tableLayoutxj);
													// Registers the instance. bdsjjh is big_map's own
													// list here, so next() will include it.
													mapbd.put(new_name, listsj);
													bdsjjh.add(mapbd);
												
												}
										});
										tableRow.addView(button);
										tableLayoutz.addView(tableRow);
								}
									
									// Tables appear in the order the server listed them, although
									// big_map does not keep that order.
									ll_main.addView(tableLayoutz, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
									// The first instance is keyed by the plain table name, without
									// "#".
									mapbd.put(bm, listsj);    //放入表单内表单与表单数据
									bdsjjh.add(mapbd);   //多加了一层list，json
									big_map.put(bm, bdsjjh);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Nothing is built when the request fails.
						U.showNetErr(TestActivity.this);
						}
					});
			}
	
	// Gathers every instance's values into form_map, counts instances per table, and requires at
	// least one non-empty basicform field before storing the result in U.JSON and opening the next
	// screen. Fast repeated taps are ignored.
	public void next(View view) {
		if(!CommonUtils.isFastDoubleClick()){
			Map<String, String> form_map = new HashMap<String,String>();
			Map<String, Object> zj_map = new HashMap<String, Object>();
			String zj_json = "";
			// Counts non-empty basicform field values; the second pass fills it.
			int u = 0;
			for (Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : big_map.entrySet()) {  //遍历表名
				String key = entry.getKey();
				List<Map<String, List<Map<String, Object>>>> value = entry.getValue();  //值：表单和表单内化码
				// Counts every instance of the table, added ones included.
				map_geshu.put(key, value.size());
				for (int i = 0; i < value.size(); i++) {
					Map<String, List<Map<String, Object>>> map = value.get(i);     //里面map  表单加随机码=表单内数据
					for (Entry<String, List<Map<String, Object>>> entry2 : map.entrySet()) {
						String formname = entry2.getKey();   //表单加随机码
						// The key is the table name plus the instance's position, e.g. "t#ab" at
						// index 1 becomes "t1" and the plain "t" at index 0 becomes "t0".
						// Positions, not UUIDs, are used, so later instances shift down after a
						// delete.
						String name = formname.split("#")[0];  //原表单名
						name = name + i;
						List<Map<String, Object>> list = entry2.getValue();  //该表单id=表单数据
						
						for (int j = 0; j < list.size(); j++) {       //表单数据
							// Each field map has exactly one key, its fieldsign.
							String zj_key = list.get(j).keySet().iterator().next().toString();  //表单字段id
							String zj_value;
							// Resolved in three steps. First try the value as an EditText. If it
							// is not one, try it as a list of option keys. If that fails too, use
							// its string form, with check_null mapped to empty. A null value fails
							// both casts by a NullPointerException, becomes the text "null", and
							// ends up as "".
							try {  //输入框
								zj_value = (((EditText)list.get(j).get(zj_key)).getText()).toString().trim();
							} catch (Exception e) {
								try {
									List<String> option_keys = (List<String>) list.get(j).get(zj_key);   //多选
									String value1 = "";
									// Adds one comma and one slot per option, empty if unchecked:
									// options A, B, C with only B checked give ",,B,".
									for (int k = 0; k < option_keys.size(); k++) {
										String value2 = "";
										if (mapcheck.get(option_keys.get(k)).isChecked()) {
											value2 = mapcheck.get(option_keys.get(k)).getText().toString();
										}
										value1 = value1 + "," +value2;
									}
									zj_value = value1;
								} catch (Exception e2) {
									if (String.valueOf(list.get(j).get(zj_key)).equals(check_null)) {
										zj_value = "";
									}
									else
										zj_value = String.valueOf(list.get(j).get(zj_key));
								}
								
							}
							// The text "null" and the empty string are both sent as "".
							if (zj_value.equals("null") || zj_value.equals("")) {
								zj_value = "";
								zj_map.put(zj_key, zj_value);
							}
							else
								zj_map.put(zj_key, zj_value);
							try {
								// Re-serialized after every field, so after the loop zj_json holds
								// all of the instance's fields.
								zj_json = mapper.writeValueAsString(zj_map);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// An instance with no fields would get null here, or "" if it is the very
						// first one, since zj_json is only reset after a put.
						form_map.put(name, zj_json);		
						zj_json = null;
						zj_map = new HashMap<String, Object>();
					}
				}
			}
			try {
				// Second pass over instances whose key contains "basicform"; it only counts
				// non-empty values into u.
				for (Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : big_map.entrySet()) {
					String key = entry.getKey();   //表名
					List<Map<String, List<Map<String, Object>>>> list_value = entry.getValue(); //表数据
					map_geshu.put(key, list_value.size());   //获取表名叫法，获取个数
					for (int i = 0; i < list_value.size(); i++) {
						String key1 = list_value.get(i).keySet().iterator().next().toString();
						if (key1.contains("basicform")) {  //判断是否是基本表单
							List<Map<String, Object>> list = list_value.get(i).get(key1);
							for (int m = 0; m < list.size(); m++) {
								String zj_key = list.get(m).keySet().iterator().next().toString();
								try {
									value = (((EditText)list.get(m).get(zj_key)).getText()).toString().trim();
								} catch (Exception e) {
									try {
										// Strings that are empty or "null" count as empty; a list
										// of option keys is joined as in the first pass; any other
										// string fails the cast and is used as is.
										if(list.get(m).get(zj_key).equals("null") || list.get(m).get(zj_key).equals("")){
											value = "";
										}
										else{
											List<String> option_keys = (List<String>) list.get(m).get(zj_key);   //多选
											String value1 = "";
											for (int k = 0; k < option_keys.size(); k++) {
												String value2 = "";
												if (mapcheck.get(option_keys.get(k)).isChecked()) {
													value2 = mapcheck.get(option_keys.get(k)).getText().toString();
												}
												value1 = value1 + "," +value2;
											}
											value = value1;
										} 
									} catch (Exception e2) {
										if (String.valueOf(list.get(m).get(zj_key)).equals("null") || String.valueOf(list.get(m).get(zj_key)).equals("")) {
											value = "";
										}
										else
											value = String.valueOf(list.get(m).get(zj_key));
									}
									
									
								}
								if (!value.equals("")) {
									u++;
								}
							}
						}
					}
				}
				// Nothing is stored or opened unless some basicform field has a value.
				if (u == 0) {
					U.toast(TestActivity.this, "申请基本表单至少填一项");
				}
				else{
					// The form_map values are already JSON strings, so they appear escaped inside
					// form_json. U.JSON has the form {"t0":"{\"f\":\"x\"}"}#_#{"t":1}.
					String form_json = mapper.writeValueAsString(form_map);
					String geshu_json = mapper.writeValueAsString(map_geshu);
					String json = form_json+"#_#"+geshu_json;
					U.JSON = json;
					U.i("组装后："+U.JSON);
					// The collected data travels in U.JSON, not as intent extras.
					Intent intent = new Intent(this, StartApplyMaterialActivity.class);
					startActivity(intent);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void back(View view) {
		this.finish();
	}

	//拼接字符串  多选
	public String changeList(List<String> list) {
		StringBuffer str = new StringBuffer();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == list.size() - 1) {
					str.append(list.get(i));
				} else {  //先得到list下标，然后直接加逗号
					str.append(list.get(i) + ",");
				}
			}
		}
		return str.toString();
	}
}
