/*
 * Loads the signed-in user's profile from the server, fills an edit form with it, and sends the
 * edited values back. onCreate calls initView to bind the widgets, then issues one GET whose reply
 * is split on "#_#" into basic data, saved region names, and province, city and district lists;
 * the success callback fills the fields and wires cascading spinners. public_submit reads the
 * form, checks required fields and calls tijiao, which encodes every field into a query string. On
 * a "true" reply, updateUserInfo writes the same values into the local userinfo table and the
 * screen closes.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * 修改信息
 */
public class UpdateInfoActivity extends Activity {
	private EditText et_real_name;//真实姓名
	private EditText et_id_card;//证件号码
	private EditText et_phone;//手机号
	//营业执照编号
	private EditText et_yyzzbh;
	//地址
	private EditText et_address;
	//邮箱
	private EditText et_mail;
	//电话
	private EditText et_tel;

	private EditText et_username; // 用户名
	//企业提交的地址合集
	private Spinner sp_province; //省
	private Spinner sp_city; //市
	private Spinner sp_country; //区
	private Spinner sp_question; //密码保护问题
	private EditText et_answer;  //密码保护答案

	private android.widget.RadioGroup rg; //单选组
	private RadioButton rb;
	private LinearLayout ll;
	private EditText et_zzjgdmz; //组织机构代码证编号
	private LinearLayout ll_zzjgdmz; //组织机构代码证布局
	private EditText et_fax; //传真
	private EditText et_fddbrzjhm;//法定代表人证件号码
	private EditText et_fddbr; //法定代表人
	private EditText et_qymc; // 企业名称
	private TitleBar titleBar;
	private RelativeLayout rl; //是否含有营业执照

	private View view_answer; //密保答案下面的
	private LinearLayout ll_yyzzbh;

	private LinearLayout ll_answer; //密保
	/**
	 * Holds "1" for a personal account or "2" for an enterprise one. It is read from the reply,
	 * changed by the radio group, sent as the flag parameter, and decides which checks
	 * public_submit runs.
	 */
	private String flag; // 判断传页面传入标记
	/**
	 * Options of the licence spinner. Index 0 "是" maps to business_flag "1" and index 1 "否" to
	 * "2", both when loading and when submitting.
	 */
	private String[] bs_ysbyyzz={"是","否"};
	private Spinner sp_ysbyyzz;
	private String bs_question;
	/**
	 * Both are set in updateUserInfo, and the database is closed there after its single update.
	 */
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;

	private SimpleAdapter provinceAdapter = null;
	private SimpleAdapter cityAdapter = null;
	private SimpleAdapter countyAdapter = null; 
	/**
	 * Province rows are read by keys such as ProvinceName. list_city holds one city list per
	 * province index, and list_country holds one district list per province and city index, so all
	 * three must stay aligned by position.
	 */
	private List<Map<String,String>> list_province;
	private List<List<Map<String, String>>> list_city;
	private List<List<List<Map<String, String>>>> list_country;
	/**
	 * First "#_#" segment of the load reply, holding the user's stored fields.
	 */
	private JSONObject basic_data;
	private String user_name;
	private String real_name;
	private String id_card;
	private String phone;
	private String provinces;
	private String citys;
	private String countys;
	private String mail;
	private String tel;
	private String address;
	private String question;
	private String answer;
	/**
	 * Saved region names from the second segment, or null when the key is absent. They are used
	 * only to preselect the spinners.
	 */
	private String cityName;
	private String provinceName;
	private String districtName;
	private String question_type;
	/**
	 * Starts with the placeholder at index 0, and the load replaces it when a question is stored.
	 * public_submit derives question_type from the selected text, so these texts must match the
	 * ones it compares.
	 */
	private String[] pquestion={"请选择密码保护问题","我的出生地？","我父亲的名字？","我母亲的名字？"};
	private String business_question; //密码保护
	/**
	 * Licence answer as shown by the spinner: "是", "否", or "" when none was loaded or chosen.
	 */
	private String bs_flag=""; // 营业执照标记
	private String business_flag; //营业执照标记
	private String business_name;
	private String business_code;//营业执照编号
	private String business_person;//法定代表人
	private String business_id_card;
	private String business_fax;
	private String business_zzcodenumber; //组织机构代码证编号
	/**
	 * Indexes used to preselect the province, city and district spinners.
	 */
	int province=0;
	int city=0;
	int country=0;
	/**
	 * Region IDs sent to the server and stored locally. They stay "" until public_submit reads
	 * them from the selected rows.
	 */
	private String ProvinceID="";
	private String CityID="";
	private String DistrictID="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_info );
		titleBar=(TitleBar) findViewById(R.id.tv_xiugai_info_titlebar);
		titleBar.setTitle("修改信息");
		initView();
		// The dialog stays up until one of the two callbacks closes it.
		U.showLoadingDialog(this);
		System.out.println("defsdfgsdf+++++++"+U.HOST+U.URL_XIU_GAI_INFO_TYPE+"?userid=");
		U.get(U.HOST+U.URL_XIU_GAI_INFO_TYPE+"?userid="+U.APPPERONID, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonp,jsoncc;
				String result = responseInfo.result;
				U.closeDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					flag = jsonObject.getString("flag");
					// 响应由 "#_#" 分隔为多段
					String jsonbase = result.substring(0,result.indexOf("#_#"));
					basic_data = new JSONObject(jsonbase);

					//identity
					user_name = basic_data.getString("user_name");
					real_name = basic_data.getString("real_name");
					id_card = basic_data.getString("id_card");
					phone = basic_data.getString("phone");
					et_id_card.setText(id_card);
					et_phone.setText(phone);
					et_real_name.setText(real_name);
					et_username.setText(user_name);
					provinces = basic_data.getString("province");
					citys = basic_data.getString("city");
					countys = basic_data.getString("county");
					mail = basic_data.getString("mail");
					tel = basic_data.getString("tel");
					address = basic_data.getString("address");
					question = basic_data.getString("question"); //密码保护
					answer = basic_data.getString("answer");// 密码保护答案
					question_type=basic_data.getString("question_type");
					et_address.setText(address);
					// A null and the literal text "null" both leave the field empty.
					if(mail!=null && !"null".equals(mail)){
						et_mail.setText(mail);
					}else{
						et_mail.setText("");
					}
					if(tel!=null && !"null".equals(tel)){
						et_tel.setText(tel);
					}else{
						et_tel.setText("");
					}
					if(address!=null && !"null".equals(address)){
						et_address.setText(address);
					}else{
						et_address.setText("");
					}

					String dier = result.substring(jsonbase.length()+3, result.length());

					String ssq = dier.substring(0, dier.indexOf("#_#"));
					JSONObject jsonObject2 = new JSONObject(ssq);
					// Each region name is optional. A missing key leaves null, so nothing is
					// preselected by that name.
					if(jsonObject2.has("cityName")){
						cityName = jsonObject2.getString("cityName");
					}
					else{
						cityName = null;
					}
					if(jsonObject2.has("provinceName")){
						provinceName = jsonObject2.getString("provinceName");
					}else{
						provinceName =null;
					}
					if(jsonObject2.has("districtName")){
						districtName = jsonObject2.getString("districtName");
					}else{
						districtName =null;
					}
					String disan = dier.substring(ssq.length()+3, dier.length());
					String jsonpcc = disan.substring(0, disan.indexOf("#_#"));
					String disi = disan.substring(jsonpcc.length()+3, disan.length());
					jsonp = disi.substring(0, disi.indexOf("#_#"));

					String diwu = disi.substring(jsonp.length()+3, disi.length());
					jsoncc = diwu.substring(0, diwu.length());
					ObjectMapper mapper = new ObjectMapper();
					// Jackson maps the three list segments into nested lists of string maps, which
					// the SimpleAdapters below read by key. jsonpcc holds the provinces, jsonp the
					// per-province cities and jsoncc the districts.
					list_province = mapper.readValue(jsonpcc, new TypeReference<List<Map<String, String>>>() {});
					list_city = mapper.readValue(jsonp, new TypeReference<List<List<Map<String, String>>>>() {});
					list_country = mapper.readValue(jsoncc, new TypeReference<List<List<List<Map<String, String>>>>>() {});

					//-----------------------------------------------------公共部分---------------------------------------------------------------------				
					if(provinceName!=null&&!"null".equals(provinceName)&&!provinceName.equals("")){ //判断是否传了省质
						// There is no break, so the last matching row wins; with no match the
						// index stays 0.
						for(int i=0;i<list_province.size();i++){
							if(provinceName.equals(list_province.get(i).get("ProvinceName"))){
								province=i;
							}
						}
						provinceAdapter = new SimpleAdapter(UpdateInfoActivity.this, list_province,
								R.layout.zhuye_tousu_spinner_dept_item, new String[]{"ProvinceName"}, new int[]{R.id.text1});
						sp_province.setAdapter(provinceAdapter);
						sp_province.setSelection(province);
						sp_province.setOnItemSelectedListener(new OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Each province pick rebuilds the city adapter from that
								// province's list. provincePosition is stored so the city handler
								// can find the matching district lists.
								cityAdapter = new SimpleAdapter(UpdateInfoActivity.this, list_city.get(position), //前面是划分子类列表,后面是具体填充内容
										R.layout.zhuye_tousu_spinner_dept_item, new String[]{"CityName"}, new int[]{R.id.text1});
								sp_city.setAdapter(cityAdapter);
								provincePosition = position;
								String province = sp_province.getItemAtPosition(position).toString();
								// Reset before the search, so a province without the saved city
								// starts at its first city. This loop stops at the first match.
								city=0;
								for(int i =0;i<list_city.get(position).size();i++){
									if(cityName!=null&&cityName.equals(list_city.get(position).get(i).get("CityName"))){
										city=i;
										break;
									}
								}
								sp_city.setSelection(city);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}

						});
						sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								try {

									// Both positions are indexed first, so an out-of-range
									// position throws before any adapter is replaced, and the
									// catch hides the district spinner.
									list_country.get(provincePosition).get(position);
									countyAdapter = new SimpleAdapter(UpdateInfoActivity.this, list_country.get(provincePosition).get(position),
											R.layout.zhuye_tousu_spinner_dept_item, new String[]{"DistrictName"}, new int[]{R.id.text1});
									sp_country.setAdapter(countyAdapter);

									String cityName = sp_city.getItemAtPosition(position).toString();

									sp_country.setVisibility(View.VISIBLE);
									// As with provinces, the last matching district wins, and the
									// index is 0 when the saved name is absent.
									country=0;
									for(int i=0;i<list_country.get(provincePosition).get(position).size();i++){
										if(districtName!=null&&districtName.equals(list_country.get(provincePosition).get(position).get(i).get("DistrictName"))){
											country=i;
										}
									}
									sp_country.setSelection(country);

								} catch (Exception e) {
									sp_country.setVisibility(View.GONE);
								}

							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						sp_country.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Reads the picked district name but keeps nothing; the ID is read
								// again at submit.
								String countryName = sp_country.getItemAtPosition(position).toString();
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}else{ //没有省质
						// Same cascade without a saved province: each spinner starts at its first
						// row.
						provinceAdapter = new SimpleAdapter(UpdateInfoActivity.this, list_province,
								R.layout.zhuye_tousu_spinner_dept_item, new String[]{"ProvinceName"}, new int[]{R.id.text1});
						sp_province.setAdapter(provinceAdapter);
						sp_province.setOnItemSelectedListener(new OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								cityAdapter = new SimpleAdapter(UpdateInfoActivity.this, list_city.get(position), //前面是划分子类列表,后面是具体填充内容
										R.layout.zhuye_tousu_spinner_dept_item, new String[]{"CityName"}, new int[]{R.id.text1});
								sp_city.setAdapter(cityAdapter);
								provincePosition = position;

								String province = sp_province.getItemAtPosition(position).toString();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}

						});
						sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								try {
									list_country.get(provincePosition).get(position);
									countyAdapter = new SimpleAdapter(UpdateInfoActivity.this, list_country.get(provincePosition).get(position),
											R.layout.zhuye_tousu_spinner_dept_item, new String[]{"DistrictName"}, new int[]{R.id.text1});
									sp_country.setAdapter(countyAdapter);
									String cityName = sp_city.getItemAtPosition(position).toString();
									sp_country.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									sp_country.setVisibility(View.GONE);
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						sp_country.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								String countryName = sp_country.getItemAtPosition(position).toString();
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
					//--------------------------------------------------公共部分---------------------------------------------------------------					
					//密码保护
					int a=0;
					// With no stored question, the four-item list with the placeholder at 0 stays
					// and a is 0, so the placeholder shows and the answer row is hidden.
					if(question==null||question.equals("null")||question.equals("")){
						business_question="";
						answer="";
						ll_answer.setVisibility(View.GONE);
					}else{
						ll_answer.setVisibility(View.VISIBLE);
						if(answer!=null&&!answer.equals("null")){
							et_answer.setText(answer);
						}else{
							et_answer.setText("");
						}
						boolean b=false;
						// A stored question swaps in the three known questions, with no
						// placeholder, and a becomes the match index. For example, "我父亲的名字？" gives
						// a = 1.
						pquestion = new String[] { "我的出生地？", "我父亲的名字？", "我母亲的名字？"};
						for(int i=0;i<pquestion.length;i++){
							if(question.equals(pquestion[i])){
								b=true;
								a=i;
								break;
							}
						}
						if(!b){
						// An unknown question is kept as a fifth entry after the placeholder and
						// selected, so a = 4. public_submit later maps it to question_type
						// "userDefined".
						pquestion = new String[] {"请选择密码保护问题" ,"我的出生地？", "我父亲的名字？", "我母亲的名字？",question};
						a=pquestion.length-1;
						}
					}
					ArrayAdapter<String> questionAdapter = new ArrayAdapter<String>(UpdateInfoActivity.this,
							android.R.layout.simple_spinner_item,pquestion);
					sp_question.setAdapter(questionAdapter);
					sp_question.setSelection(a);
					sp_question.setOnItemSelectedListener(new OnItemSelectedListener(){

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Picking the placeholder hides the answer. Any other pick refills it
							// from the loaded answer, so text typed before the change is replaced.
							if(sp_question.getItemAtPosition(position).toString().equals("请选择密码保护问题")){
								ll_answer.setVisibility(View.GONE);
								view_answer.setVisibility(View.GONE);
							}else{
								view_answer.setVisibility(View.VISIBLE);
								ll_answer.setVisibility(View.VISIBLE);
								et_answer.setText(answer);
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}});

					//*************************企业********************************
					if(flag.equals("1")){

						// Personal account: the radio group is shown with radioButton1 checked and
						// only the common part visible. Switching to business_rb sets flag to "2",
						// so public_submit then runs the enterprise checks.
						rg.setVisibility(View.VISIBLE);
						rb.setChecked(true);
						rl.setVisibility(View.VISIBLE);
						ll.setVisibility(View.GONE);
						rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {


								switch (checkedId) {
								case R.id.radioButton1: // 个人用户
									rl.setVisibility(View.VISIBLE);	
									ll.setVisibility(View.GONE);
									flag="1";
									break;
								case R.id.business_rb: // 企业用户
									rl.setVisibility(View.VISIBLE);	
									ll.setVisibility(View.VISIBLE);
									flag="2";
									//spinner
									ArrayAdapter<String> ysbyyzzAdapter =new ArrayAdapter<String>(UpdateInfoActivity.this,android.R.layout.simple_spinner_item,bs_ysbyyzz);
									sp_ysbyyzz.setAdapter(ysbyyzzAdapter);
									sp_ysbyyzz.setOnItemSelectedListener(new OnItemSelectedListener(){
										@Override
										public void onItemSelected(
												AdapterView<?> parent, View view,
												int position, long id) {
											// Answering "否" hides the licence number and
											// organization code rows, and "是" shows them.
											if(sp_ysbyyzz.getItemAtPosition(position).toString().equals("否")){
												ll_yyzzbh.setVisibility(View.GONE);
												ll_zzjgdmz.setVisibility(View.GONE);
											}else{
												ll_yyzzbh.setVisibility(View.VISIBLE);
												ll_zzjgdmz.setVisibility(View.VISIBLE);
											}
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
										}

									});
									break;
								default:
									break;
								}
							}
						});
					}else if(flag.equals("2")){
						// Enterprise account: the type cannot be switched, and the business fields
						// come from the first segment.
						flag="2";
						rg.setVisibility(View.GONE);
						rl.setVisibility(View.VISIBLE);	
						ll.setVisibility(View.VISIBLE);
						answer = basic_data.getString("answer");
						business_code=basic_data.getString("business_code");//营业执照编号
						business_person=basic_data.getString("business_person");//法定代表人
						business_id_card=basic_data.getString("business_id_card");
						business_fax=basic_data.getString("business_fax");
						business_zzcodenumber=basic_data.getString("business_zzcodenumber");
						business_flag=basic_data.getString("business_flag");
						business_name=basic_data.getString("business_name");

						int b=0;
						business_flag=basic_data.getString("business_flag");
						// business_flag "1" preselects "是" and "2" preselects "否". For "2": at i=0
						// bs_flag is "否", which does not match "是"; at i=1 it matches, so b = 1.
						// Any other value leaves bs_flag "" and b at 0.
						if(!(business_flag==null)&&!"null".equals(business_flag)){
							for(int i=0;i<bs_ysbyyzz.length;i++){
								if(business_flag.equals("1")){
									bs_flag="是";
								}else if(business_flag.equals("2")){
									bs_flag="否";
								}
								if(bs_flag.equals(bs_ysbyyzz[i])){
									b=i;
								}
							}
							ArrayAdapter<String> ysbyyzzAdapter =new ArrayAdapter<String>(UpdateInfoActivity.this,android.R.layout.simple_spinner_item,bs_ysbyyzz);
							sp_ysbyyzz.setAdapter(ysbyyzzAdapter);
							sp_ysbyyzz.setSelection(b);
							sp_ysbyyzz.setOnItemSelectedListener(new OnItemSelectedListener(){
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									if(sp_ysbyyzz.getItemAtPosition(position).toString().equals("否")){
										ll_yyzzbh.setVisibility(View.GONE);
										ll_zzjgdmz.setVisibility(View.GONE);
									}else{
										ll_yyzzbh.setVisibility(View.VISIBLE);
										ll_zzjgdmz.setVisibility(View.VISIBLE);
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}

							});
						}else{
							// Without a stored licence answer, the spinner starts on its first
							// option.
							ArrayAdapter<String> ysbyyzzAdapter =new ArrayAdapter<String>(UpdateInfoActivity.this,android.R.layout.simple_spinner_item,bs_ysbyyzz);
							sp_ysbyyzz.setAdapter(ysbyyzzAdapter);
							sp_ysbyyzz.setOnItemSelectedListener(new OnItemSelectedListener(){

								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {

									if(sp_ysbyyzz.getItemAtPosition(position).toString().equals("否")){
										ll_yyzzbh.setVisibility(View.GONE);
										ll_zzjgdmz.setVisibility(View.GONE);
									}else{
										ll_yyzzbh.setVisibility(View.VISIBLE);
										ll_zzjgdmz.setVisibility(View.VISIBLE);
									}


								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}

							});
						}
						et_qymc.setText(business_name);
						et_yyzzbh.setText(business_code);
						et_zzjgdmz.setText(business_zzcodenumber);
						et_fax.setText(business_fax);					
						et_fddbr.setText(business_person);
						et_fddbrzjhm.setText(business_id_card);
					}

				} catch (Exception e) {
					// A parse error or missing key stops the fill here, but fields already set
					// keep their values. sp_question may be left without an adapter, and
					// public_submit checks for that.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Nothing is filled on a network failure, so sp_question has no adapter and submit
				// is refused.
				U.showNetErr(UpdateInfoActivity.this);
				U.closeDialog();
			}
		}) ;
	}

	/**
	 * 初始化界面控件
	 */
	public void initView(){
		// Must run before the load callback, which writes into these widgets.
		ll_yyzzbh = (LinearLayout)findViewById(R.id.ll_yyzzbh);
		ll_zzjgdmz = (LinearLayout)findViewById(R.id.ll_zzjgdmz);
		rb = (RadioButton)findViewById(R.id.radioButton1);
		ll_answer = (LinearLayout)findViewById(R.id.ll_answer);
		ll = (LinearLayout) findViewById(R.id.ll); 
		rl = (RelativeLayout) findViewById(R.id.rl_public);
		rg = (android.widget.RadioGroup) findViewById(R.id.radioGroup1); 
		et_mail = (EditText) findViewById(R.id.public_et_mail);
		et_address = (EditText) findViewById(R.id.public_et_address);
		et_answer = (EditText) findViewById(R.id.public_et_answer);
		et_fax = (EditText) findViewById(R.id.business_et_business_fax);
		et_fddbr = (EditText) findViewById(R.id.business_et_fddbr);
		et_fddbrzjhm = (EditText) findViewById(R.id.business_et_fddbrsfzh);
		et_id_card = (EditText) findViewById(R.id.public_et_id_card);
		et_phone = (EditText) findViewById(R.id.public_et_phone);
		et_qymc = (EditText) findViewById(R.id.business_et_business_name);
		et_real_name = (EditText) findViewById(R.id.public_et_real_name);
		et_tel = (EditText) findViewById(R.id.public_et_tel);
		et_username = (EditText) findViewById(R.id.public_et_username);
		et_yyzzbh = (EditText) findViewById(R.id.business_et_yyzzbh);
		et_zzjgdmz = (EditText) findViewById(R.id.business_et_zzjgdmz);
		sp_province = (Spinner) findViewById(R.id.public_spinner_province);
		sp_city = (Spinner) findViewById(R.id.public_spinner_city);
		sp_country = (Spinner) findViewById(R.id.public_spinner_country);
		sp_question = (Spinner) findViewById(R.id.public_spinner_question);
		sp_ysbyyzz = (Spinner)findViewById(R.id.business_spinner_ysbyyzz);
		view_answer=findViewById(R.id.view_answer);
	}
	/**
	 * 提交数据
	 */
	public void public_submit(View v){
		
		// Repeated taps inside the helper's interval are ignored.
		if(!CommonUtils.isFastDoubleClick()){
			// The load fills the question list last; without it the request or its answer failed, flag
			// and the lists are unset, and there is nothing to submit.
			if(sp_question.getAdapter()==null){
				U.toast(UpdateInfoActivity.this, "修改失败");
				return;
			}
			// Every form value is re-read and trimmed into the fields that tijiao and
			// updateUserInfo both read, so the server and the local row get the same values.
			phone = et_phone.getText().toString().trim();
			real_name = et_real_name.getText().toString().trim();
			address = et_address.getText().toString().trim();
			id_card = et_id_card.getText().toString().trim();
			tel = et_tel.getText().toString().trim();
			mail = et_mail.getText().toString().trim();
			answer = et_answer.getText().toString().trim();
			business_name=et_qymc.getText().toString().trim();
			business_fax=et_fax.getText().toString().trim();
			business_code=et_yyzzbh.getText().toString().trim();
			business_id_card=et_fddbrzjhm.getText().toString().trim();
			business_person=et_fddbr.getText().toString().trim();
			business_zzcodenumber = et_zzjgdmz.getText().toString().trim();
			String bs_question=sp_question.getSelectedItem().toString();
			try {
				// The selected row's string form is parsed with JSONObject to read its ID. A
				// failure is only printed, leaving the ID from an earlier submit or "", and the
				// request still goes out.
				String business_province = sp_province.getSelectedItem().toString();
				ProvinceID = new JSONObject(business_province).getString("ProvinceID");
				String business_city = sp_city.getSelectedItem().toString();
				CityID = new JSONObject(business_city).getString("CityID");
				String business_country = sp_country.getSelectedItem().toString();
				DistrictID = new JSONObject(business_country).getString("DistrictID");
			} catch (Exception e) {
				e.printStackTrace();
			}
			business_question = sp_question.getSelectedItem().toString(); //密码保护
			// Only enterprise accounts map the licence answer: "是" to "1", any other non-empty
			// text to "2", and "" to "".
			if(flag.equals("2")){
				bs_flag=sp_ysbyyzz.getSelectedItem().toString();
				if(bs_flag.equals("")){
					business_flag="";
				}else if(bs_flag.equals("是")){
					business_flag="1";
				}else{
					business_flag="2";
				}
			}

			// question_type follows the selected text. The three known questions give "1" to "3",
			// the placeholder clears both question and type, and anything else, the custom entry,
			// gives "userDefined".
			if(business_question.equals("请选择密码保护问题")){
				business_question="";
				question_type="";
			}else if(business_question.equals("我的出生地？")){
				question_type="1";
			}else if(business_question.equals("我父亲的名字？")){
				question_type="2";
			}else if(business_question.equals("我母亲的名字？")){
				question_type="3";
			}else{
				question_type="userDefined";
			}
			// Common fields are checked in this order, and only the first empty one is reported.
			if(TextUtils.isEmpty(real_name)){
				U.toast(UpdateInfoActivity.this, "真实姓名不能为空");
			}else if(TextUtils.isEmpty(id_card)){
				U.toast(UpdateInfoActivity.this, "身份证号码不能为空");
			}else if(TextUtils.isEmpty(phone)){
				U.toast(UpdateInfoActivity.this, "手机号码不能为空");
			}else if(TextUtils.isEmpty(address)){
				U.toast(UpdateInfoActivity.this, "地址不能为空");
			}else if(TextUtils.isEmpty(mail)){
				U.toast(UpdateInfoActivity.this, "邮箱不能为空");
			}else{
				// Set on the shared client before tijiao sends its request.
				U.httpUtils.configCurrentHttpCacheExpiry(1000);
				// With a question chosen, the answer is also required. The enterprise checks after
				// it repeat those in the else branch.
				if(!business_question.equals("")){
					if(TextUtils.isEmpty(answer)){
						U.toast(UpdateInfoActivity.this, "请输入密保答案");
					}else if(flag.equals("2")){
						if(TextUtils.isEmpty(business_name)){
							U.toast(UpdateInfoActivity.this, "企业名称不能为空");
						}else if(TextUtils.isEmpty(business_person)){
							U.toast(UpdateInfoActivity.this, "法定代表人不能为空");
						}else if(TextUtils.isEmpty(business_id_card)){
							U.toast(UpdateInfoActivity.this, "法定代表人证件号码不能为空");
						}else{
							// With a licence, the organization code is required. Otherwise the
							// code and licence number are cleared on screen and in the fields, so
							// empty values are sent.
							if(bs_flag.equals("是")){
								if(TextUtils.isEmpty(business_zzcodenumber)){ 
									U.toast(UpdateInfoActivity.this, "组织机构代码证不能为空");
									return;
								}
							}else{
								et_zzjgdmz.setText("");
								et_yyzzbh.setText("");
								business_zzcodenumber = "";
								business_code="";
							}
							tijiao();
						}
					}else{
						tijiao();
					}
				}else{
					if(flag.equals("2")){
						if(TextUtils.isEmpty(business_name)){
							U.toast(UpdateInfoActivity.this, "企业名称不能为空");
						}else if(TextUtils.isEmpty(business_person)){
							U.toast(UpdateInfoActivity.this, "法定代表人不能为空");
						}else if(TextUtils.isEmpty(business_id_card)){
							U.toast(UpdateInfoActivity.this, "法定代表人证件号码不能为空");
						}else{
							if(bs_flag.equals("是")){
								if(TextUtils.isEmpty(business_zzcodenumber)){ 
									U.toast(UpdateInfoActivity.this, "组织机构代码证不能为空");
									return;
								}
							}else{
								et_zzjgdmz.setText("");
								et_yyzzbh.setText("");
								business_zzcodenumber = "";
								business_code="";
							}
							tijiao();
						}
					}else{
						tijiao();
					}
				}
			}
		}
	}
	private void tijiao(){
		// There are 22 placeholders, filled in order, and each value is URL-encoded first. user_id
		// and user_name come from U, not from the form.
		String param = String.format("user_id=%s&user_name=%s&" +
				"real_name=%s&id_card=%s&phone=%s&" +
				"province=%s&city=%s&county=%s&mail=%s&tel=%s&" +
				"address=%s&business_name=%s&business_code=%s&" +
				"business_person=%s&business_id_card=%s&business_fax=%s&" +
				"question=%s&answer=%s&question_type=%s&business_zzcodenumber=%s&business_flag=%s&flag=%s",
				encodeParam(U.APPPERONID),encodeParam(U.USERNAME),
				encodeParam(real_name),encodeParam(id_card),encodeParam(phone),
				encodeParam(ProvinceID),encodeParam(CityID),encodeParam(DistrictID),encodeParam(mail),encodeParam(tel),
				encodeParam(address),encodeParam(business_name),encodeParam(business_code),
				encodeParam(business_person),encodeParam(business_id_card),encodeParam(business_fax),
				encodeParam(business_question),encodeParam(answer),encodeParam(question_type),encodeParam(business_zzcodenumber),encodeParam(business_flag),encodeParam(flag));
		U.get(U.HOST+U.URL_XIU_GAI_USER_INFO+"?"+param, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only a body of exactly "true" counts as success. The local row is then updated
				// before the screen closes.
				if(responseInfo.result.equals("true")){
					U.toast(UpdateInfoActivity.this, "修改成功");
					updateUserInfo();
					finish();
				}else{
					U.toast(UpdateInfoActivity.this, "修改失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(UpdateInfoActivity.this);
			}

		});
	}
	private static String encodeParam(Object value) {
		try {
			// String.valueOf turns null into the text "null", which is what gets sent for an unset
			// field. Every Java platform must support UTF-8, so the checked exception is rethrown
			// unchecked.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * 成功后更新数据库中数据
	 */
	private void updateUserInfo(){
		// A new helper and connection are made on each call.
		helper = new UserInfoOpenHelper(this);
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("real_name", real_name);
		values.put("id_card", id_card);
		values.put("phone", phone);
		values.put("address", address);
		values.put("business_name", business_name);
		values.put("business_code", business_code);
		values.put("business_zzcodenumber", business_zzcodenumber);
		values.put("business_person", business_person);
		values.put("business_id_card", business_id_card);
		// The ID fields are stored, not the region names, and the district ID goes into the
		// "country" column.
		values.put("province", ProvinceID);
		values.put("city", CityID);
		values.put("country", DistrictID);
		values.put("mail", mail);
		values.put("tel", tel);
		values.put("business_fax", business_fax);
		values.put("business_flag", business_flag);
		values.put("answer", answer);
		values.put("question", business_question); //密码保护
		values.put("question_type", question_type);
		// The row is matched by username. Columns absent from the values are left as they were.
		database.update("userinfo", values, "username = ?", new String[]{U.USERNAME});
		database.close();
	}
	/**
	 * Static, so one value is shared by every instance. It starts at 1, is overwritten by each
	 * province selection, and the city handlers index list_country with it.
	 */
	static int provincePosition = 1;
}
