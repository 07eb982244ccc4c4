/*
 * Lists the sub-items under one online-application entry for a government department, and picks
 * one of two list shapes from the server's answer. onCreate reads appid and department_id from the
 * launching intent and asks /mpt/seegroup for the groups of that appid. A body of the literal text
 * "null" means there are no groups. In that case a second request to /mpt/seeprocess fetches
 * processes by appid and department_id, MyAdapter shows them, and a tap opens
 * OneTimeToldSingleActivity with the row's process key, name and sp_code. Any other body is parsed
 * as a group array for MoreAdapter, and a tap opens ProvinceOnlineApplyMoreOtherActivity with the
 * group id. Both adapters store each row's keys as view tags, and the click listeners read them
 * back from the tapped view.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 政府部门：网上申报子项列表
 */
public class ProvinceOnlineApplyMoreActivity extends Activity {

    private ListView listView;
    private String processKey;
    private TitleBar titleBar;
    /**
     * Kept on the activity because the no-group click listener forwards it with every tapped
     * process.
     */
    private String department_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_online_apply_more_list);
        ActivityUtil.activities.add(this);
        CloseApplyActivity.closeApplyActivitys.add(this);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("政府部门_网上申报_子项");
        listView = (ListView) findViewById(R.id.province_online_apply_more_list);
        Intent intent = getIntent();
        final String appid = intent.getStringExtra("appid");
        department_id = intent.getStringExtra("department_id");
        processKey = intent.getStringExtra("processKey");
        // The single loading dialog for this screen; the outer callback closes it on both success
        // and failure.
        U.showLoadingDialog(this);
        U.get(U.HOST + "/mpt/seegroup" + "?appid=" + appid, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                // Closed before the branch, so the nested seeprocess request below runs without
                // the dialog being shown again.
                U.closeDialog();
                // This compares against the four-character text "null", not a Java null, and that
                // text marks an appid with no groups.
                if (result.equals("null")) {
                    //没有分组时，按appid和department_id查询流程
                    String query = String.format("appid=%s&department_id=%s", appid, department_id);
                    U.get(U.HOST + "/mpt/seeprocess" + "?" + query, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            String result = arg0.result;
                            U.closeDialog();
                            // Only an exact "[]" body gets the empty toast; any other text goes to
                            // the JSON parser, and a parse failure is only logged.
                            if (result.equals("[]")) {
                                U.toast(ProvinceOnlineApplyMoreActivity.this, "内容为空");
                            } else {
                                try {
                                    JSONArray jsonArray = new JSONArray(result);
                                    // Each element should carry processName, processKey and
                                    // sp_code; a row whose object lacks one is still returned by
                                    // getView, and the exception is logged.
                                    MyAdapter adapter = new MyAdapter(ProvinceOnlineApplyMoreActivity.this, jsonArray);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            U.showNetErr(ProvinceOnlineApplyMoreActivity.this);
                            U.closeDialog();
                        }
                    });
                    // Attached at once, before the seeprocess response arrives, so there are no
                    // rows to tap until MyAdapter is set.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //快速点击判断
                            if (!CommonUtils.isFastDoubleClick()) {
                                Intent intent1 = new Intent(ProvinceOnlineApplyMoreActivity.this, OneTimeToldSingleActivity.class);
                                // These tags are written by MyAdapter.getView under the same
                                // resource ids, so they match the row that was tapped.
                                intent1.putExtra("processKey", view.getTag(R.id.tag_processKey).toString());
                                intent1.putExtra("department_id", department_id);
                                intent1.putExtra("processName", view.getTag(R.id.fxmc).toString());
                                intent1.putExtra("sp_code", view.getTag(R.id.sp_code).toString());
                                startActivity(intent1);
                            }
                        }
                    });
                } else {
                    if (result.equals("null")) {
                        U.toast(ProvinceOnlineApplyMoreActivity.this, "没有信息");
                    } else {
                        try {
                            // Any body other than "null" is treated as a group array whose
                            // elements carry groupName and id.
                            JSONArray jsonArray = new JSONArray(result);
                            MoreAdapter moreAdapter = new MoreAdapter(ProvinceOnlineApplyMoreActivity.this, jsonArray);
                            listView.setAdapter(moreAdapter);
                            moreAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //快速点击判断
                            if (!CommonUtils.isFastDoubleClick()) {
                                Intent intent1 = new Intent(ProvinceOnlineApplyMoreActivity.this, ProvinceOnlineApplyMoreOtherActivity.class);
                                // The group id comes from the tag that MoreAdapter.getView writes
                                // on each row.
                                intent1.putExtra("id", view.getTag(R.id.tag_id).toString());
                                startActivity(intent1);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On failure no adapter and no click listener are attached, so the list stays
                // empty.
                U.showNetErr(ProvinceOnlineApplyMoreActivity.this);
                U.closeDialog();
            }
        });
    }


    /**
     * Binds the group array from /mpt/seegroup, one row per group, showing its groupName.
     */
    class MoreAdapter extends BaseAdapter {

        private Context context;
        private JSONArray array;


        public MoreAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.array = jsonArray;
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int i) {
            // Rows are not looked up through the adapter: the click listeners read view tags
            // instead, so getItem and getItemId return fixed values.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            viewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise its holder is
            // read back from the view's default tag.
            if (view == null) {
                view = View.inflate(context, R.layout.province_online_apply_more_list_item, null);
                holder = new viewHolder();
                holder.more_tv_groupName = (TextView) view.findViewById(R.id.province_online_apply_list_item_tv_event);
                holder.more_tv_online = (TextView) view.findViewById(R.id.province_online_apply_list_item_tv_online);
                view.setTag(holder);
            } else {
                holder = (viewHolder) view.getTag();
            }
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                String groupName = jsonObject.getString("groupName");
                String id = jsonObject.getString("id");
                // Set on every bind, not only on inflation, so a recycled row carries the id of
                // the group it now shows.
                view.setTag(R.id.tag_id, id);
                holder.more_tv_groupName.setText(groupName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class viewHolder {
            TextView more_tv_groupName;
            TextView more_tv_online;
        }
    }

    /**
     * 声明适配器
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private JSONArray jsonArray;

        public MyAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Same holder pattern as MoreAdapter, using the same item layout.
            ViewHoler holer;
            if (view == null) {
                view = View.inflate(context, R.layout.province_online_apply_more_list_item, null);
                holer = new ViewHoler();
                holer.tv_event = (TextView) view.findViewById(R.id.province_online_apply_list_item_tv_event);
                holer.tv_online = (TextView) view.findViewById(R.id.province_online_apply_list_item_tv_online);
                view.setTag(holer);
            } else {
                holer = (ViewHoler) view.getTag();
            }
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String processName = jsonObject.getString("processName");
                final String processKey = jsonObject.getString("processKey");
                final String sp_code = jsonObject.getString("sp_code");
                // Written on every bind, so a recycled view always carries the key of the process
                // now shown.
                view.setTag(R.id.tag_processKey, processKey);
                //设置内容
                holer.tv_event.setText(processName);
                // sp_code and processName are stored as tags so the click listener can forward
                // them without reading the array.
                view.setTag(R.id.sp_code, sp_code);
                view.setTag(R.id.fxmc, processName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        class ViewHoler {
            TextView tv_event;
            TextView tv_online;
        }

    }
}
