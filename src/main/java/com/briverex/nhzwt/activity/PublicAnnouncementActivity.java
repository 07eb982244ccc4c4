/*
 * Shows announcements in a pull-to-refresh DragListView and opens a tapped one in
 * PublicAnnouncementActivityDetail. Every request asks /mpc/indexNewsMess for the first number
 * items. onCreate and onRefresh use 20, and each load-more raises number by 20, appends only the
 * elements beyond those already in jsonArray, and rebuilds the adapter. jsonArray is shared by the
 * callbacks, by MyAdapter and by the click listener, which reads ID, ADD_DATE, CONTENT and TITLE
 * from it by position. Each request shows the loading dialog and its callbacks close it; the
 * refresh and load-more callbacks also end their drag state.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告
 */
public class PublicAnnouncementActivity extends Activity {
    private DragListView publicAnnouncementList;
    private ImageView back;
    private JSONArray jsonArray;
    private MyAdapter adapter;
    long time = System.currentTimeMillis();
    /**
     * The item count sent as num. It starts at 20 and is reset to 20 by refresh; two load-mores
     * request 40, then 60.
     */
    private int number = 20;
    /**
     * Copy of number taken when load-more fires. The response callback reads it for the scroll
     * position.
     */
    private int count;
    private TextView textNoneData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_announcement);
        // Shown before the first request; both of its callbacks close it.
        U.showLoadingDialog(PublicAnnouncementActivity.this);
        textNoneData = (TextView) findViewById(R.id.textNoneData);
        back = (ImageView) findViewById(R.id.iv_my_face);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //公告列表
        publicAnnouncementList = (DragListView) findViewById(R.id.public_announcementlist);
        // Enables both the pull-up load-more and the pull-down refresh, which drive the listener
        // registered below.
        publicAnnouncementList.setPullLoadEnable(true);
        publicAnnouncementList.setPullRefreshEnable(true);
        long time = System.currentTimeMillis();
        // Shows the current time as the last refresh time before any request has finished.
        publicAnnouncementList.setRefreshTime(U.refreshTime(time));


        //连接网络请求列表items
        U.get(U.HOST + "/mpc/indexNewsMess"+"?num="+number, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                U.showNetErr(PublicAnnouncementActivity.this);
                U.closeDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                U.closeDialog();
                String result = arg0.result;
                // The literal text "null" means no announcements: the empty-state text is shown
                // and no adapter is attached.
                if(result.equals("null")){
                    U.toast(PublicAnnouncementActivity.this,"暂无信息！");
                    textNoneData.setVisibility(View.VISIBLE);
                }else {
                try {
                    jsonArray = new JSONArray(result);

                        // getJSONObject throws if an element is not an object, so such a body is
                        // caught below and no adapter is set.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonArray.getJSONObject(i);
                        }
                        adapter = new MyAdapter(PublicAnnouncementActivity.this, jsonArray);
                        publicAnnouncementList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            }
        });



        //列表item点击方法和传值
        publicAnnouncementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The list position is one ahead of the array index, so position 1 reads
                    // element 0.
                    JSONObject ob = (JSONObject) jsonArray.get(position - 1);
                    // getString throws if any of the four keys is missing, so that tap only logs
                    // the exception and opens nothing.
                    String idpb = ob.getString("ID");
                    String adddate = ob.getString("ADD_DATE");
                    String content = ob.getString("CONTENT");
                    String title = ob.getString("TITLE");

                    //快速点击判断
                    if (!CommonUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(PublicAnnouncementActivity.this, PublicAnnouncementActivityDetail.class);
                        intent.putExtra("idpb", idpb);
                        intent.putExtra("adddate", adddate);
                        intent.putExtra("content", content);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //上拉加载更多、下拉刷新接口
        publicAnnouncementList.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page size, so a refresh after load-mores asks for 20 items
                // again.
                number = 20;
                U.showLoadingDialog(PublicAnnouncementActivity.this);
                U.get(U.HOST + "/mpc/indexNewsMess" + "?num=" + number, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        U.showNetErr(PublicAnnouncementActivity.this);
                        // The drag state is ended before the dialog is closed, on failure as on
                        // success.
                        refreshFinish();
                        U.closeDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        try {
                            // Replaces jsonArray and the adapter wholesale, so rows appended by
                            // earlier load-mores are dropped.
                            jsonArray = new JSONArray(result);
                            adapter = new MyAdapter(PublicAnnouncementActivity.this, jsonArray);
                            publicAnnouncementList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //结束下拉刷新
                        refreshFinish();
                        //结束加载动画
                        U.closeDialog();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                //显示加载动画
                U.showLoadingDialog(PublicAnnouncementActivity.this);
                // Raised before the request, so it stays raised even if the request fails, and the
                // next load-more asks for another 20 on top.
                number += 20;
                //记录数目
                count = number;
                U.get(U.HOST + "/mpc/indexNewsMess" + "?num=" + number, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        try {
                            JSONArray jsonArray1 = new JSONArray(result);
                            // Starts after the rows already shown in jsonArray. With 20 shown and a
                            // 40-element response, it appends indices 20 to 39.
                            for (int i = jsonArray.length(); i < jsonArray1.length(); i++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                // put changes jsonArray in place, and the click listener reads
                                // positions from this grown array.
                                jsonArray.put(jsonObject);
                            }
                            // Setting a fresh adapter resets the list's scroll position, which is
                            // why setSelection follows.
                            adapter = new MyAdapter(PublicAnnouncementActivity.this, jsonArray);
                            publicAnnouncementList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // count holds number from when the load fired: count 40 selects
                            // position 10, count 60 selects position 30.
                            publicAnnouncementList.setSelection(count - 30);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded, so the footer never stays in its
                        // loading state.
                        publicAnnouncementList.stopLoadMore();
                        //关闭动画
                        U.closeDialog();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        U.showNetErr(PublicAnnouncementActivity.this);
                        publicAnnouncementList.stopLoadMore();
                        //关闭动画
                        U.closeDialog();
                    }
                });
            }
        });
    }

    /**
     * 下拉刷新完成
     */
    public void refreshFinish() {
        // Ends the pull-down state, then stamps the current time as the latest refresh.
        publicAnnouncementList.stopRefresh();
        long time = System.currentTimeMillis();
        publicAnnouncementList.setRefreshTime(U.refreshTime(time));
    }

    /**
     * 声明适配器
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Binds whichever array it is given; the activity builds a new one after every load or
         * refresh.
         */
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
            // Clicks read from the activity's jsonArray by position, so getItem and getItemId
            // return fixed values.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and keeps the holder in its tag
            // for reuse.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.public_announcement_list_item, null);
                holder = new ViewHolder();
                holder.publiAnnounceTextNname = (TextView) convertView.findViewById(R.id.publiAnnounceTextNname);
                holder.publiAnnounceTextTime =(TextView) convertView.findViewById(R.id.publiAnnounceTextTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //设置新闻的标题和日期
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                String title = jsonObject.getString("TITLE");
                String time = jsonObject.getString("ADD_DATE");
                // ADD_DATE arrives as a string of epoch milliseconds: "0" formats as 1970-01-01
                // 00:00:00 when the device time zone is UTC, because SimpleDateFormat uses the
                // default zone.
                long unixtime = Long.parseLong(time);
                // A new formatter is built for each row bind.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String stdTime = sdf.format(new Date(unixtime));
                holder.publiAnnounceTextNname.setText(title+"");
                holder.publiAnnounceTextTime.setText(stdTime+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            TextView publiAnnounceTextNname;
            TextView publiAnnounceTextTime;
        }

    }

}
