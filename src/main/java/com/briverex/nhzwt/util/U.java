/*
 * Acts as the app's global hub. Public static fields hold session and request values that any
 * screen can read and overwrite, and the constants give relative server paths. One shared
 * HttpUtils, with timeouts set at class load, sends every GET request. A single private
 * ProgressDialog field is shared by every show method, so callers pair each show call with
 * closeDialog or closeLoadingDialog, and only the most recently shown dialog can be closed. The
 * remaining helpers read the installed package's version, hide the keyboard, show toasts and
 * format times.
 */
package com.briverex.nhzwt.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.briverex.nhzwt.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class U {

	public static String HOST = "";

	public static final String URl_GENGGAI_CITY = "http://203.0.113.1/hz_root";
	public static Activity homeMainActivity;

	/**
	 * Session and request values start as empty strings and are shared by every screen; nothing
	 * here clears them, so a value written by one screen is seen by all others.
	 */
	public static String APPPERONID = "";
	public static String APPPERSONNAME = "", FLOWKEY = "", FLOWINSID = "",
			FORMSIGN = "", SONLEVELDEP = "", BUSINESSDEP = "",
			DEPARTMENT_NAME = "", SP_NAME = "", PROCESSKEY = "",
			SERVER_OUT_IP = "",SERVER_IP = "", FTP_PATH = "", FILE_NAME = "",
			FILE_REAL_NAME = "", USERNAME = "", PASSWORD = "", PWD = "",
			PHONE = "", USER_ID = "", IDCARD = "", JSON = "", FLAG = "",
			DELETEPATH = "", FTP_USER_PASSWORD = "", FTP_USER_NAME = "",
			FTP_PORT = "", FILE_PATH = "",
			RUNNUMBER = "", INSID = "", DELETE_BUSINESSDEP = "",
			DELETE_PROCESSKEY = "", NODENAME = "", CONTENT = "", VERSION = "",
			CITY = "", DISHI = "", SP_OBJECT = "",USER_FLAG = "";
	public static String ISOUTSIDE = "";
	public static int LOGIN_STATE = 0, GO_HOME = 0, UPDATE_GZ = 0,UPDATE_QY=0,REGISTER_TYPE = 0;
	/**
	 * The one dialog that every show method writes to; it stays null until the first show call,
	 * and each later show call overwrites it.
	 */
	private static ProgressDialog progressDialog;
	public static String SINA = "", TENCENT = "", SINA_ZH_ID = "",
			TENCENT_ZH_ID = "", SINA_SCREEN_NAME = "", TENCENT_SCREEN_NAME = "";
	/**
	 * Created lazily by getBitmapUtils and null until that method is first called.
	 */
	public static BitmapUtils bitmapUtils;
	/**
	 * One client shared by get and getfile, so the timeouts set in the static block apply to every
	 * request.
	 */
	public static HttpUtils httpUtils = new HttpUtils();
	/**
	 * Relative paths: get and getfile pass their url to httpUtils unchanged, so one of these needs
	 * a scheme and host in front before it is sent. Some names share a path, for example
	 * URL_DOWN_APK and URL_VERSION_DOWNLOAD.
	 */
	public static final String URL_LOGIN = "/userCenter/test",
			URL_REMEN_SHEN_PI = "/mpc/rmsplist",
			URL_SPGSPZ = "/mpc/wsgslist", URL_ZCFG = "/mpc/zcfglist",
			URL_REGISTER = "/mpt/register", URL_REGISTER_YZM = "/mpt/mptphonemessage",
			URL_SET_NEW_PHONE_NO = "/mpt/mptupdatephone",
			URL_WSSPGS_SELECT = "/mpc/wsgstj", URL_ZCFG_SELECT = "/mpc/zcfgtj",
			URL_NEW_PINGYI = "/mpc/subCouncil", URL_MY_ZIXUN = "/mpc/grzx",
			URL_MY_PINGJIA = "/mpc/grpy", URL_MY_TOUSU = "/mpc/tsjb",
			URL_BIND_OTHER_NO = "/mpc/socialbind", URL_SELECT_BIND = "/mpc/querybind",
			URL_CANCEL_BIND = "/mpc/delbind",
			URL_PublicAnnouncement = "/mpc/indexNewsMess",
			URL_DOWN_APK = "/mpc/download", URL_NUMBER_SELECT = "/mpt/queryinsinfo",
			URL_ZI_XUN_EVENT_LIST = "/mpt/mptgetprocess",
			URL_ZHAO_HUI_MI_MA_USERNAME = "/mpt/querybyname",
	URL_ZI_XUN = "/mpt/mtpOnlineQuestionApply",
			URL_SET_NEW_PWD = "/mpt/updatePassWord",//忘记密码（重置密码）
			URL_ZHAO_HUI_MI_MA_NEW_PWD = "/mpt/updatepassword",
			URL_NEWS_PICTURE = "/mpc/indexImagesUrl",
			URL_NEWS_CONTENT = "/mpc/indexNewsMess",
			URL_ONLINE_APPLY_EVENT_PROVINCE = "/mpt/seesp",
			URL_ONLINE_APPLY_EVENT_PROVINCE_GROUP = "/mpt/seegroup",
			URL_ONLINE_APPLY_EVENT_PROVINCE_SEE_PROCESS = "/mpt/seeprocess",
			URL_ONLINE_APPLY_EVENT_PROVINCE_SEE_PROGRESS_GROUP = "/mpt/seeprocessgroup",
			URL_ONLINE_APPLY_EVENT_PROVINCE_START = "/mpt/seebasicform",
			URL_ONLINE_APPLY_EVENT_PROVINCE_START_MATERIAL = "/mpc/seeattach",
			URL_ONLINE_APPLY_EVENT_TYPE = "/mpt/seeprocesstype",
	URL_EVENT_TYPE_APPLY = "/mpt/mptspcategory",
			URL_BAN_JIAN_TONG_JI = "/mpc/bjtjlist",
			URL_BANJIAN_CHA_XUN = "/mpc/bjcx",
			URL_GONG_SHI_FU_JIAN = "/mpt/mptpublicFile",
			URL_SEARCH_EVENT_NAME = "/mpt/seespbyspName",
			URL_TOU_SU = "/mpt/mptsavecreate", URL_TOU_SU_TING_JU = "/mpt/mptcreate",
			URL_GET_METHOD = "/mpt/mptselgain",
			URL_CHECK_MULU_MATERIAL = "/mpt/ckeckattach",
			URL_UPLOAD_MATERIAL = "/mpt/uplodeattach",
			URL_CHECKREVIEW = "/mpc/checkReview",
			URL_SCLB = "/mpc/sclb", URL_DELETE_APPLY = "/mpt/mptdelflowins",
			URL_REVOKE_APPLY = "/mpt/mptrepealFlowIns",
			URL_COLLECT = "/mpc/checkFavorite",
			URL_CANCEL_COLLECT = "/mpc/delscbyprocesskey",
			URL_CHANG_CITY = "/mpc/changeArea",
			URL_CHA_KAN_LIU_CHENG = "/mpt/mptcklc",
			URL_BU_ZHENG_TI_JIAO = "/mpt/mptsupplytj",
			URL_ZI_XUN_SUBMIT = "/mpt/mptsavequestionapply",
			URL_SAVSC = "/mpc/savsc", URL_SCXX = "/mpc/scxx",
			URL_DOWNLOAD_EXAMPLE_FORM = "/mpt/mtdownloadFile",
			URL_FORM_MATERIAL = "/mpt/saveinsinfo",
			URL_PING_YI = "/mpt/mptcounciltj",
			URL_SPGS_DETAIL = "/mpc/wsgsContent",
			URL_ZCFG_DETAIL = "/mpc/zcfgContent",//政策法规详情
			URL_PING_YI_RESULT = "/mpt/mptcouncilcx",
			URL_PROVINCE_DANWEI_APPLY = "/mpt/mptsptj",//省级单位申请接口
			URL_ONLINE = "/mpc/getzxzxIp",
			URL_VERSION_CHECK = "/mpt/mptbbjc",
			URL_VERSION_DOWNLOAD = "/mpc/download",
			URL_XIUGAI_FORM = "/mpt/selectinsinfo",
			URL_XIU_GAI_USER_INFO = "/mpt/mptupdateuser",
			URL_YANGBIAO = "/mpc/seeattachyb",
			URL_XIU_GAI_INFO_TYPE = "/mpt/mptxguser",
	URL_DEPAPPOINTMENTU = "/appnhjk/projects/dep_appointment",
			URL_SET_APPOINTENT = "/appnhjk/projects/set_appointment",
			URL_DEPAPPOINTMENT_EVENT = "/appnhjk/projects/ins_appointment",
			URL_DEPAPPOINTMENT = "/projects/dep_appointment",
			URL_ADD_APPOINTMENT = "/appnhjk/projects/add_appointment",
			URL_BU_ZHENG_XIU_GAI = "/mpt/mptcxsupply",
			URL_DELETE_FILE = "/mpt/deletefile",//删除刚上传的附件接口
			URL_DELSCALL = "/mpc/delscall",
			URL_DELSC = "/mpc/delsc",
			URL_YI_CI_XING_GAO_ZHI_DAN = "/basicform/formoneoff.html",
			MY_APPOINTTMENT = "/appnhjk/projects/user_appointment",
			APPOINTMENT_REVOCATION = "/appnhjk/projects/del_user_appointment",
			APPLY_EVENT = "/mpt/insinfo",//申请事项
			SELECT_APPLY = "/mpt/appinfo";//查询申请事项

	static {
		// Runs once at class load, so both limits, in milliseconds, are in place before the first
		// request goes out.
		httpUtils.configSoTimeout(5000);// 设置读取超时
		httpUtils.configTimeout(5000);// 设置连接超时
	}

	/**
	 * Builds the loader on the first call, using that call's context and the refresh drawable as
	 * placeholder; later calls return the same instance and ignore their context.
	 */
	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils=new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.refresh);
			  }
	return bitmapUtils;
}
	/**
	 * Does nothing for a null view; otherwise asks the input method service to hide the keyboard
	 * bound to that view's window.
	 */
	public static void closeKeyBoard(Context context, View v) {
		if (v != null) {
			InputMethodManager inputmanger = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void i(String logInfo) {
		LogUtils.i(logInfo);
	}

	/**
	 * Shows a short toast; like any Toast it must be called from a thread with a Looper, normally
	 * the main thread.
	 */
	public static void toast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public static void showNetErr(Context context) {
		toast(context, context.getString(R.string.neterr));

	}

	/** A value for a query string, URL-encoded as UTF-8. */
	public static String encodeParam(String value) {
		// UTF-8 is always supported by the Java platform, so the catch only turns a checked
		// exception into an unchecked one. URLEncoder uses form encoding, so "a b&c" becomes
		// "a+b%26c".
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends the request asynchronously through the shared client; the callback receives the
	 * response body as a String.
	 */
	public static void get(String url, RequestCallBack<String> callBack) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
	}

	/**
	 * Sends the same request as get; only the callback's type parameter differs.
	 */
	public static void getfile(String url, RequestCallBack<Object> callBack) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
	}

	/**
	 * Returns the installed versionCode as a decimal string, so 12 becomes "12", or an empty
	 * string if the package lookup throws.
	 */
	public static String getVersionCode(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		String versionStr = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionStr = String.valueOf(packageInfo.versionCode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionStr;
	}

	/**
	 * Returns the absolute path of the directory from getExternalStoragePublicDirectory; nothing
	 * here checks whether external storage is mounted.
	 */
	public static String getSdcardPath() {
		String sdcardpath = "";
		File file = Environment.getExternalStoragePublicDirectory("");
		sdcardpath = file.getAbsolutePath();
		return sdcardpath;

	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup throws.
	 */
	public static String getVersionName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		String versionStr = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionStr = packageInfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionStr;

	}

	/**
	 * 显示进度对话框
	 */
	public static void showLoadingDialog(Context context) {
		// Call closeDialog or closeLoadingDialog before any other show call, because this
		// assignment replaces the only reference to a dialog that may still be on screen.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载.....");
		progressDialog.show();
	}

	public static void showLoginDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在登录.....");
		progressDialog.show();
	}

	public static void showDeleteDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在删除.....");
		progressDialog.show();
	}

	public static void showDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在下载中.....");
		progressDialog.show();
	}

	/**
	 * Throws NullPointerException if no show method has run yet, since the field starts null;
	 * closeLoadingDialog checks for that case.
	 */
	public  static void closeDialog() {
		progressDialog.dismiss();
	}
	public static void showUploadDialog(Context context){
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在上传中.....");
		// The dialog is not cancelable, so the back key cannot close it; it stays up until
		// closeDialog or closeLoadingDialog runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Does nothing before any dialog has been shown. Unlike the dismiss call in closeDialog,
	 * cancel also notifies any cancel listener before the dialog closes.
	 */
	public static void closeLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * Only shows a progress dialog with a checking message; this method makes no request.
	 */
	public static void checkVerson(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在检测新版本.....");
		progressDialog.show();
	}

	public static void showChangingDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在切换中.....");
		progressDialog.show();
	}
	//将yyyy-MM-dd格式的日期转换成“yyyy年M月d日”，解析失败时返回空串
	public static String t2t(String time){
		String result = "";
		Date date ;
		int y,m,d;
		String sm,sd;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
			// into the next year instead of failing. Text after the date part is ignored.
			date = sdf.parse(time);
			// Date.getYear counts from 1900 and getMonth counts from 0, hence the two offsets.
			y = date.getYear()+1900;
			m = date.getMonth()+1;
			if(m > 10){
				sm = m + "";
			}else{
				sm = "0" + m;
			}

			d = date.getDate();
			if(d > 10){
				sd = d + "";
			}else{
				sd = "0"+d;
			}
			// Built from the unpadded m and d, so month 3 and day 5 appear as 3 and 5, matching
			// the M and d in the format noted above.
			result = y + "年" + m + "月" + d + "日";
		} catch (Exception e) {
		}

		return result;
	}
	//返回当前时间，格式为yyyy-MM-dd HH:mm，参数未使用
	public static String refreshTime(long play_time){
		// Read through the deprecated Date getters, which use the device's default time zone.
		long time = System.currentTimeMillis();
		String result="";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		int y,m,d,h,mm;
		String sm,sd,sh,sminu;
		y = date.getYear() + 1900;
		m = date.getMonth()+1;
		// Pads to two digits: month 3 gives "03" and month 11 stays "11"; day, hour and minute
		// below follow the same rule.
		if(m >= 10){
			sm = m+"";
		}else{
			sm = "0" + m;
		}
		d = date.getDate();
		if(d >= 10){
			sd = d+"";
		}else{
			sd = "0" + d;
		}
		h = date.getHours();
		if(h >= 10){
			sh = h + "";
		}else{
			sh = "0" + h;
		}
		mm = date.getMinutes();
		if(mm >= 10){
			sminu = mm + "";
		}else{
			sminu = "0" + mm;
		}

		// Seconds are left out, so two calls within the same minute return equal strings.
		result = y + "-" + sm + "-" + sd + " " + sh + ":" + sminu;

		return result;
	}
	/**
	 * Returns the same versionName as getVersionName; it passes flags 1 instead of 0, but only
	 * versionName is read.
	 */
	public static String VersionName(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 1);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
