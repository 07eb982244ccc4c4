/*
 * Lists the processes inside one group and opens the one the user taps. onCreate reads the group
 * id from the launching intent and requests /mpt/seeprocessgroup with it. On success it parses the
 * body as a JSON array for MyAdapter, unless the body is exactly "[]", which only shows an
 * empty-content toast. MyAdapter.getView writes each row's processKey and processName as view
 * tags. The click listener reads those tags to start OneTimeToldSingleActivity.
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
 * 网上申报：分组下的子项列表
 */
public class ProvinceOnlineApplyMoreOtherActivity extends Activity {

    private ListView listView;
    /**
     * Holds the last parsed response; it is assigned only in the success callback.
     */
    private JSONArray jsonArray;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_online_apply_more_other_list);
        CloseApplyActivity.closeApplyActivitys.add(this);
        ActivityUtil.activities.add(this);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("子项");
        listView = (ListView) findViewById(R.id.province_online_apply_more_other_list);
        Intent intent = getIntent();
        final String id = intent.getStringExtra("id");
        // Closed by both request callbacks, before parsing or the error message.
        U.showLoadingDialog(ProvinceOnlineApplyMoreOtherActivity.this);
        U.get(U.HOST + "/mpt/seeprocessgroup" + "?groupid=" + id, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                U.closeDialog();
                String result = arg0.result;
                // Only an exact "[]" counts as empty; other text is parsed, and a parse failure is
                // only logged, leaving the list blank.
                if(result.equals("[]")){
                    U.toast(ProvinceOnlineApplyMoreOtherActivity.this,"内容为空");
                }else{
                    try {
                        // Each element should carry processName and processKey; getView reads both
                        // by name.
                        jsonArray=new JSONArray(result);
                        MyAdapter adapter=new MyAdapter(ProvinceOnlineApplyMoreOtherActivity.this,jsonArray);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                U.closeDialog();
                U.showNetErr(ProvinceOnlineApplyMoreOtherActivity.this);
            }
        });
        //列表点击方法
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Registered before the response arrives; until the adapter is set there are no rows
            // to tap.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //快速点击判断
                if (!CommonUtils.isFastDoubleClick()) {
                    // Only the process key and name are forwarded here; no department_id or
                    // sp_code is passed from this screen.
                    Intent intent = new Intent(ProvinceOnlineApplyMoreOtherActivity.this, OneTimeToldSingleActivity.class);
                    intent.putExtra("processKey", view.getTag(R.id.tag_processKey).toString());
                    intent.putExtra("processName", view.getTag(R.id.fxmc).toString());
                    startActivity(intent);
                }
            }
        });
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
            // Clicks read data from view tags, not from the adapter, so getItem and getItemId
            // return fixed values.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and keeps the holder in the
            // view's default tag for reuse.
            if (view == null) {
                view = View.inflate(context, R.layout.province_online_apply_more_other_list_item, null);
                holder = new ViewHolder();
                holder.tv_event = (TextView) view.findViewById(R.id.province_online_apply_more_other_list_item_tv_event);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                String processName=jsonObject.getString("processName");
                String processKey=jsonObject.getString("processKey");
                // Rewritten on every bind, so a recycled view carries the key of the process now
                // shown rather than an earlier one.
                view.setTag(R.id.tag_processKey,processKey);
                holder.tv_event.setText(processName);
                view.setTag(R.id.fxmc,processName);
            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }

        class ViewHolder {
            TextView tv_event;
            TextView tv_online;
        }

    }
}
