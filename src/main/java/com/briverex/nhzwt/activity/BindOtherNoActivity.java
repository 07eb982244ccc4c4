/*
 * Shows whether the signed-in user has a linked SINA or TENCENT account, and lets them link or
 * unlink it. onCreate reads a JSON list of existing links from the launching intent, fills the two
 * rows and sets the static flags in U. bind sends a tap either to login or, after a confirmation
 * dialog, to logout. login runs the SDK's OAuth flow, and getUserInfo then fetches the profile and
 * registers it with the server through U.get. logout revokes the SDK authorization and then asks
 * the server to drop the link by zh_id. Every branch decides from U.SINA and U.TENCENT, so each
 * path that changes a row also rewrites the matching flag.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * No click listeners are registered in this class, so bind(View) has to be wired up from outside
 * it, typically through the layout's onClick attribute on the two bind views.
 */
public class BindOtherNoActivity extends Activity {
	private TitleBar titleBar;

	private TextView bind_xinlang, bind_tencent;
	private TextView sina_username;
	private TextView tencent_weibo_username;

	/**
	 * A single SDK service obtained under the "com.umeng.login" descriptor. The same instance
	 * performs the OAuth verification, the profile fetch and the authorization removal below.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String sina;
	private String tencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_other_no);

		titleBar = (TitleBar) findViewById(R.id.bind_other_no_title_bar);
		titleBar.setTitle("绑定");
		bind_xinlang = (TextView) findViewById(R.id.bind_xinlang);
		bind_tencent = (TextView) findViewById(R.id.bind_tencent_weibo);
		sina_username = (TextView) findViewById(R.id.sina_username);
		tencent_weibo_username = (TextView) findViewById(R.id.tencent_weibo_username);

		// This extra is expected to be either the literal text "null", meaning no links, or a JSON
		// array of string maps such as [{"type":"sina","screen_name":"a","zh_id":"1"}].
		String result = getIntent().getStringExtra("result");
		// Both flags are reset before parsing. A platform missing from the list therefore stays
		// unbound even if an earlier screen left it bound, because the loop below only ever
		// switches flags to bound.
		U.SINA = "未绑定";
		U.TENCENT = "未绑定";

		// This compares against the four-character string "null", not a null reference. In that
		// case both rows show the plain bind label.
		if (result.equals("null")) {
			bind_xinlang.setText("绑定");
			bind_tencent.setText("绑定");
		} else {
			try {
				ObjectMapper mapper = new ObjectMapper();

				// The anonymous TypeReference keeps the generic element type, so Jackson builds a
				// List of String-to-String maps instead of raw objects.
				List<Map<String, String>> list = mapper.readValue(result,
						new TypeReference<List<Map<String, String>>>() {
						});
				for (int i = 0; i < list.size(); i++) {
					String type = list.get(i).get("type");
					String screen_name = list.get(i).get("screen_name");
					String zh_id = list.get(i).get("zh_id");

					// Type matching is exact and case-sensitive, and entries of any other type are
					// skipped. If one type appears twice, the later entry's screen name and zh_id
					// overwrite the earlier ones.
					if (type.equals("sina")) {
						bind_xinlang.setText("已绑定");
						sina_username.setVisibility(View.VISIBLE);
						sina_username.setText(screen_name);
						U.SINA = "已绑定";
						U.SINA_SCREEN_NAME = screen_name;
						U.SINA_ZH_ID = zh_id;
					} else if (type.equals("tencent")) {
						bind_tencent.setText("已绑定");
						tencent_weibo_username.setVisibility(View.VISIBLE);
						tencent_weibo_username.setText(screen_name);
						U.TENCENT = "已绑定";
						U.TENCENT_SCREEN_NAME = screen_name;
						U.TENCENT_ZH_ID = zh_id;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void bind(View view) {
		// Rapid repeat taps are dropped here, so a double tap cannot open two dialogs or start two
		// OAuth flows.
		if (!CommonUtils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.bind_xinlang:
				// The choice comes from the U.SINA flag, not the button text. A bound account asks
				// for confirmation before logout, and an unbound one goes straight to login. Any
				// other flag value does nothing.
				if (U.SINA.equals("已绑定")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(R.drawable.logo);
					builder.setMessage("您确定要取消绑定么？");
					builder.setTitle("提示信息");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// logout runs only from the positive button. The negative
									// button just dismisses the dialog, leaving the binding
									// untouched.
									logout(SHARE_MEDIA.SINA);
								}

							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else if (U.SINA.equals("未绑定")) {
					login(SHARE_MEDIA.SINA);
				}

				break;
			case R.id.bind_tencent_weibo:
				// This mirrors the SINA branch, but reads U.TENCENT and passes
				// SHARE_MEDIA.TENCENT.
				if (U.TENCENT.equals("已绑定")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(R.drawable.logo);
					builder.setMessage("您确定要取消绑定么？");
					builder.setTitle("提示信息");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									logout(SHARE_MEDIA.TENCENT);
								}

							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else if (U.TENCENT.equals("未绑定")) {
					login(SHARE_MEDIA.TENCENT);
				}
				break;
			}
		}
	}

	/**
	 * Starts the SDK OAuth flow. Only a completed authorization whose bundle holds a non-empty uid
	 * moves on to getUserInfo. The start, error and cancel callbacks are empty, so an error or
	 * cancellation leaves the screen unchanged without a message.
	 */
	private void login(SHARE_MEDIA platform) {
		mController.doOauthVerify(BindOtherNoActivity.this, platform,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						String uid = value.getString("uid");
						if (!TextUtils.isEmpty(uid)) {
							getUserInfo(platform);
						} else {
							Toast.makeText(BindOtherNoActivity.this,
									"授权失败...", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				});
	}

	/**
	 * Fetches the authorized profile and sends it to the server's bind endpoint. The query carries
	 * user_id, social_number (the access token), type, screen_name and zh_id (the platform uid).
	 * The reply then decides the row's text, visibility and flag.
	 */
	private void getUserInfo(final SHARE_MEDIA platform) {
		mController.getPlatformInfo(BindOtherNoActivity.this, platform,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onComplete(int status, final Map<String, Object> info) {
						// Only status 200 is acted on, and any other status returns silently. When
						// info is present, the screen_name, uid and access_token entries each have
						// toString called on them.
						if (status == 200) {
							if (info != null) {
								final String screen_name = info.get(
										"screen_name").toString();
								final String uid = info.get("uid").toString();
								final String social_number = info.get(
										"access_token").toString();
								// the access token is kept out of the log
								System.out
										.println(U.HOST
												+ U.URL_BIND_OTHER_NO + "?user_id="
												+ U.USER_ID
												+ "&social_number="
												+ "***" + "&type="
												+ "sina" + "&screen_name="
												+ screen_name + "&zh_id="
												+ uid);
								// The two platform branches send the same query except for the
								// type value, "sina" or "tencent". Each has its own response
								// handler.
								if (SHARE_MEDIA.SINA == platform) {
									final String type = "sina";
									// A one-second (1 * 1000 ms) cache expiry stops a cached reply
									// from being reused for a repeated bind attempt. The setting
									// is made on the shared U.httpUtils, so it also applies to
									// later requests through it.
									U.httpUtils
											.configCurrentHttpCacheExpiry(1 * 1000);
									U.get(
											U.HOST + U.URL_BIND_OTHER_NO
													+ "?user_id="
													+ U.USER_ID
													+ "&social_number="
													+ social_number + "&type="
													+ type + "&screen_name="
													+ screen_name + "&zh_id="
													+ uid,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> arg0) {
													String result = arg0.result;
													// Reply codes: "0" and "2" both mark the row bound
													// with the server-side screen name and differ only
													// in the toast. "1" resets the row to unbound and
													// hides the name. Any other reply changes nothing
													// and shows no message.
													if (result.equals("0")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang
																	.setText("已绑定");
															U.SINA = "已绑定";
															sina_username
																	.setVisibility(View.VISIBLE);
															sina_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															// The zh_id stored here is the key that logout later
															// sends to the cancel endpoint.
															U.SINA_ZH_ID = info
																	.get("uid")
																	.toString();
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent
																	.setText("已绑定");
															U.TENCENT = "已绑定";
															tencent_weibo_username
																	.setVisibility(View.VISIBLE);
															tencent_weibo_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															U.TENCENT_ZH_ID = info
																	.get("uid")
																	.toString();
														}
														U.toast(
																BindOtherNoActivity.this,
																"绑定成功");
													} else if (result
															.equals("1")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang
																	.setText("绑定");
															U.SINA = "未绑定";
															sina_username
																	.setVisibility(View.GONE);
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent
																	.setText("绑定");
															U.TENCENT = "未绑定";
															tencent_weibo_username
																	.setVisibility(View.GONE);
														}
														U.toast(
																BindOtherNoActivity.this,
																"绑定失败");
													} else if (result
															.equals("2")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang
																	.setText("已绑定");
															U.SINA = "已绑定";
															sina_username
																	.setVisibility(View.VISIBLE);
															sina_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															U.SINA_ZH_ID = info
																	.get("uid")
																	.toString();
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent
																	.setText("已绑定");
															U.TENCENT = "已绑定";
															tencent_weibo_username
																	.setVisibility(View.VISIBLE);
															tencent_weibo_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															U.TENCENT_ZH_ID = info
																	.get("uid")
																	.toString();
														}
														U.toast(
																BindOtherNoActivity.this,
																"已经绑定");
													}
												}

												@Override
												public void onFailure(
														HttpException arg0,
														String arg1) {
													// Network failures only show the shared error
													// notice. The row and flags keep their previous
													// state.
													U.showNetErr(BindOtherNoActivity.this);

												}

											});
								} else if (SHARE_MEDIA.TENCENT == platform) {
									final String type = "tencent";
									U.httpUtils
											.configCurrentHttpCacheExpiry(1 * 1000);
									U.get(
											U.HOST + U.URL_BIND_OTHER_NO
													+ "?user_id="
													+ U.USER_ID
													+ "&social_number="
													+ social_number + "&type="
													+ type + "&screen_name="
													+ screen_name + "&zh_id="
													+ uid,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> arg0) {
													String result = arg0.result;
													// The raw server reply is printed before it is
													// interpreted.
													System.out.println("绑定结果"
															+ result);
													// The reply codes mean the same as in the SINA
													// handler: "0" and "2" bound, "1" unbound.
													if (result.equals("0")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang
																	.setText("已绑定");
															U.SINA = "已绑定";
															sina_username
																	.setVisibility(View.VISIBLE);
															sina_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															U.SINA_ZH_ID = info
																	.get("uid")
																	.toString();
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent
																	.setText("已绑定");
															U.TENCENT = "已绑定";
															tencent_weibo_username
																	.setVisibility(View.VISIBLE);
															tencent_weibo_username
																	.setText(info
																			.get("screen_name")
																			.toString());
															U.TENCENT_ZH_ID = info
																	.get("uid")
																	.toString();
														}
														U.toast(
																BindOtherNoActivity.this,
																"绑定成功");
													} else if (result
															.equals("1")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang
																	.setText("绑定");
															U.SINA = "未绑定";
															sina_username
																	.setVisibility(View.GONE);
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent
																	.setText("绑定");
															U.TENCENT = "未绑定";
															tencent_weibo_username
																	.setVisibility(View.GONE);
														}
														U.toast(
																BindOtherNoActivity.this,
																"绑定失败");
													} else if (result
															.equals("2")) {
														if (SHARE_MEDIA.SINA == platform) {
															bind_xinlang
																	.setText("已绑定");
															U.SINA = "已绑定";
															sina_username
																	.setVisibility(View.VISIBLE);
															sina_username
																	.setText(info
																			.get("screen_name")
																			.toString());
														}
														if (SHARE_MEDIA.TENCENT == platform) {
															bind_tencent
																	.setText("已绑定");
															U.TENCENT = "已绑定";
															tencent_weibo_username
																	.setVisibility(View.VISIBLE);
															tencent_weibo_username
																	.setText(info
																			.get("screen_name")
																			.toString());
														}
														U.toast(
																BindOtherNoActivity.this,
																"已经绑定");
													}
												}

												@Override
												public void onFailure(
														HttpException arg0,
														String arg1) {
													U.showNetErr(BindOtherNoActivity.this);

												}

											});
								}
							} else {
								// A 200 status with no profile map tells the user that fetching
								// user info failed, and no request is sent.
								String showText = "获取用户信息失败";
								U.toast(BindOtherNoActivity.this,
										showText);
							}
						}
					}
				});
	}

	/**
	 * The SDK authorization is removed first, and the server is asked to cancel the link only when
	 * that returns status 200. On any other status both the server link and the flags stay as they
	 * were, and the toast shows the code, e.g. status 500 ends the message with "[500]".
	 */
	private void logout(final SHARE_MEDIA platform) {
		mController.deleteOauth(BindOtherNoActivity.this, platform,
				new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						if (status != 200) {
							String showText = "解除" + platform.toString()
									+ "平台授权失败[" + status + "]";
							Toast.makeText(BindOtherNoActivity.this, showText,
									Toast.LENGTH_SHORT).show();
						} else {
							if (platform == SHARE_MEDIA.SINA) {
								// The server identifies the link only by the zh_id saved when the
								// binding was read in onCreate or made in getUserInfo.
								U.get(
										U.HOST + U.URL_CANCEL_BIND
												+ "?zh_id="
												+ U.SINA_ZH_ID,
										new RequestCallBack<String>() {
											@Override
											public void onSuccess(
													ResponseInfo<String> arg0) {
												// Only the exact reply "true" clears the binding.
												// Any other reply leaves the row showing bound and
												// gives no message.
												if (arg0.result
														.equals("true")) {
													SharedPreferences sp = getSharedPreferences(
															"config", MODE_PRIVATE);
													SharedPreferences.Editor editor = sp.edit();
													// Besides the in-memory flag, the unbound marker is
													// saved under key "sina" in the private "config"
													// preferences. commit writes it synchronously before
													// the views update.
													editor.putString("sina",
															"未绑定");
													bind_xinlang
															.setText("绑定");
													U.SINA = "未绑定";
													editor.commit();
													sina_username
															.setVisibility(View.GONE);

													String showText = "解除"
															+ platform
																	.toString()
															+ "平台授权成功";
													Toast.makeText(
															BindOtherNoActivity.this,
															showText,
															Toast.LENGTH_SHORT)
															.show();
												}
											}

											@Override
											public void onFailure(
													HttpException arg0,
													String arg1) {
												// If the network fails after the SDK authorization
												// was already removed, the row still shows bound.
												U.showNetErr(BindOtherNoActivity.this);
											}
										});
							} else if (platform == SHARE_MEDIA.TENCENT) {
								U.get(
										U.HOST + U.URL_CANCEL_BIND
												+ "?zh_id="
												+ U.TENCENT_ZH_ID,
										new RequestCallBack<String>() {
											@Override
											public void onSuccess(
													ResponseInfo<String> arg0) {
												// This mirrors the SINA cancel handler, but writes
												// key "tencent" and clears U.TENCENT and the TENCENT
												// row.
												if (arg0.result
														.equals("true")) {
													SharedPreferences sp = getSharedPreferences(
															"config", MODE_PRIVATE);
													SharedPreferences.Editor editor = sp.edit();
													editor.putString("tencent",
															"未绑定");
													bind_tencent
															.setText("绑定");
													U.TENCENT = "未绑定";
													editor.commit();
													tencent_weibo_username
															.setVisibility(View.GONE);

													String showText = "解除"
															+ platform
																	.toString()
															+ "平台授权成功";
													Toast.makeText(
															BindOtherNoActivity.this,
															showText,
															Toast.LENGTH_SHORT)
															.show();
												}
											}

											@Override
											public void onFailure(
													HttpException arg0,
													String arg1) {
												// As with SINA, a failure here leaves the TENCENT
												// row and flag bound even though the SDK
												// authorization is gone.
												U.showNetErr(BindOtherNoActivity.this);
											}
										});
							}
						}
					}
				});

	}

}
