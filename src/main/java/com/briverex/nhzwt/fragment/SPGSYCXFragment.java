/*
 * Lists the records of one insState from the wsgslist endpoint in a DragListView, with
 * pull-to-refresh, load-more paging and a tap that opens a record's content. Page-1 loads, from
 * loadData or onRefresh, swap in a new jsonArray and a new SPGSYCXAdapter over it. Load-more
 * requests the next page, appends its rows to that same jsonArray and notifies the adapter.
 * loadFinish then disables the footer when param reaches the page total computed from count. Each
 * row view carries insId and processKey tags from getView, and a tap sends them to wsgsContent and
 * forwards the reply text to GongShiActivity.
 */
package com.briverex.nhzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.activity.GongShiActivity;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：Fragment-审批公示已撤销
 */
public class SPGSYCXFragment extends Fragment {

    /**
     * onCreateView assigns listView, and loadData and the pull callbacks all use it, so they must
     * run after the view exists.
     */
    private DragListView listView;

    /**
     * A new adapter is created by each successful page-1 response; load-more never creates one, it
     * only notifies this one.
     */
    private SPGSYCXAdapter adapter;

    /**
     * Rows on screen: page-1 responses put a new array here, load-more responses append to it, and
     * the adapter shares this object.
     */
    private JSONArray jsonArray;

    /**
     * page is the last page fetched. It is 1 at start because loadData and onRefresh fetch page 1,
     * and onLoadMore bumps it before requesting.
     */
    private int page = 1;
    /**
     * Holds the page the latest load-more asked for, or the page it was rolled back to after a
     * failure; loadFinish reads it.
     */
    private int param = 0;
    /**
     * Set from the response's "count" field on every page-1 load and used by loadFinish to work
     * out the number of pages.
     */
    private int count;

    /**
     * Requests page 1 for the insState shown here and rebuilds the list; it does not call
     * refreshFinish, so the header time is left as it was.
     */
    public void loadData() {
        String url = U.HOST + "/mpc/wsgslist" + "?insState=" + "已撤销" + "&page=1"
                + "&vmcityout=" + U.DISHI;
        U.get(url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // A body that is the four-letter text "null" counts as empty; every other body is
                // parsed as an object with "sj" rows and a "count".
                if (result.equals("null")) {
                    U.toast(getActivity(), "内容为空");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Converting "sj" to text and reparsing it accepts either a real JSON
                        // array or a string holding one.
                        jsonArray = new JSONArray(jsonObject.get("sj").toString());
                        String s_count = jsonObject.get("count").toString();
                        count = Integer.parseInt(s_count);
                        // Passing the field's array object lets later load-more appends reach this
                        // adapter without replacing it.
                        adapter = new SPGSYCXAdapter(getActivity(), jsonArray);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Page 1 is shown again, so load-more starts over from page 2.
                        page = 1;
                        // Re-enables load-more, which loadFinish may have switched off while the
                        // previous result set was shown.
                        listView.setPullLoadEnable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                U.showNetErr(getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spgs_ycx_list, container, false);
        listView = (DragListView) view.findViewById(R.id.spgs_ycx_listview);

        // 设置拉动监听
        listView.setPullRefreshEnable(true);
        // The footer is on before any rows arrive; loadFinish disables it when the last page has
        // been loaded.
        listView.setPullLoadEnable(true);
        // 更新时间
        long time = System.currentTimeMillis();
        // Until the first refresh completes, the header shows the time this view was created.
        listView.setRefreshTime(U.refreshTime(time));

        // item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Nothing happens for taps on which CommonUtils.isFastDoubleClick returns true.
                if (!CommonUtils.isFastDoubleClick()) {
                    // Both ids are read from keyed tags on the tapped row view that getView wrote;
                    // the position i plays no part.
                    String insId = view.getTag(R.id.spgs_insId).toString();
                    String processKey = view.getTag(R.id.spgs_processKey).toString();

                    U.showLoadingDialog(getActivity());
                    String url = U.HOST + "/mpc/wsgsContent" + "?insId=" + insId + "&processKey=" + processKey;
                    U.get(url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            // Closing the dialog first clears it on both branches below; the
                            // failure callback closes it too.
                            U.closeDialog();
                            // An empty body or the text "null" shows the toast; any other body is
                            // forwarded whole, unparsed, as the "result" extra.
                            if (result.equals("") || result.equals("null")) {
                                U.toast(getActivity(), "内容为空");
                            } else {
                                Intent intent = new Intent(getActivity(), GongShiActivity.class);
                                intent.putExtra("result", result);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            U.showNetErr(getActivity());
                            U.closeDialog();
                        }
                    });
                }
            }
        });

        //拉动监听事件
        listView.setDragListViewListener(new DragListViewListener() {

            @Override
            public void onRefresh() {
                // 设置数据刷新
                String url = U.HOST + "/mpc/wsgslist" + "?insState=" + "已撤销" + "&page=1"
                        + "&vmcityout=" + U.DISHI;
                // Mirrors loadData's request but skips the "null" check; such a body throws in the
                // JSONObject constructor, is caught, and refreshFinish is still called.
                U.get(url, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            jsonArray = new JSONArray(jsonObject.get("sj").toString());
                            String s_count = jsonObject.get("count").toString();
                            count = Integer.parseInt(s_count);
                            adapter = new SPGSYCXAdapter(getActivity(), jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            page = 1;
                            listView.setPullLoadEnable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every outcome of the refresh reaches refreshFinish, here or in
                        // onFailure, so the header never stays in its refreshing state.
                        refreshFinish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(getActivity());
                        refreshFinish();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // 设置数据加载
                param = ++page;
                String url = U.HOST + "/mpc/wsgslist" + "?insState=" + "已撤销" + "&page=" + param
                        + "&vmcityout=" + U.DISHI;
                U.get(url, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only "sj" is used here; "count" in this response is not read, so
                            // count stays as the last page-1 load set it.
                            JSONArray array = new JSONArray(jsonObject.get("sj").toString());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // New rows are appended in the order received, after the rows
                                // already listed.
                                jsonArray.put(obj);
                            }
                            // Works because the adapter from loadData or onRefresh holds the same
                            // jsonArray that the loop above appended to.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The page was not added, so the next load-more asks for it again.
                            param = --page;
                        }
                        loadFinish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(getActivity());
                        // Rolls back like the parse-failure path: if page 4 fails, page and param
                        // return to 3 and the next pull asks for 4 again.
                        param = --page;
                        loadFinish();
                    }
                });
            }
        });
        return view;
    }

    /**
     * 刷新完成
     */
    public void refreshFinish() {
        // Leaves the refreshing state and then writes the current time into the header.
        listView.stopRefresh();
        // 更新时间
        long time = System.currentTimeMillis();
        listView.setRefreshTime(U.refreshTime(time));
    }

    /**
     * 加载完成
     */
    public void loadFinish() {
        // The footer leaves its loading state. Pages hold 20 rows. For count 61: 61 / 20 = 3, the
        // remainder 1 makes it 4 pages, and loading stops when param reaches 4; for count 60 it
        // stops at 3. Fewer than 20 rows (pageCount = 0) turns loading off immediately.
        listView.stopLoadMore();
        int pageCount = count / 20;
        if (pageCount < 1) {
            //隐藏footerView
            listView.setPullLoadEnable(false);
        }
        if (count % 20 != 0) {
            pageCount++;
        }
        // param may be a rolled-back page here: with count 61, a failed request for page 4 leaves
        // param at 3, below 4, so loading stays enabled.
        if (param >= pageCount) {
            //隐藏footerView
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * 描述：审批公示已撤销的适配器
     */
    class SPGSYCXAdapter extends BaseAdapter {
        private Context context;
        /**
         * The fragment's array object at construction time, so rows appended by the fragment
         * appear after notifyDataSetChanged.
         */
        private JSONArray jsonArray;

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        public SPGSYCXAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public Object getItem(int i) {
            // Holds the boxed position first, so an index jsonArray.get rejects yields the
            // position rather than an exception.
            Object object = i;
            try {
                object = jsonArray.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A view is inflated and searched only when none is recycled; a recycled one reuses
            // the ViewHolder kept in its plain tag.
            if (view == null) {
                view = View.inflate(context, R.layout.spgs_ycx_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_apply_time = (TextView) view.findViewById(R.id.ycx_tv_apply_time);
                viewHolder.tv_dept = (TextView) view.findViewById(R.id.ycx_tv_dept);
                viewHolder.tv_event = (TextView) view.findViewById(R.id.ycx_tv_event);
                viewHolder.tv_no = (TextView) view.findViewById(R.id.ycx_tv_no);
                viewHolder.tv_revoke_time = (TextView) view.findViewById(R.id.ycx_tv_revoke_time);
                viewHolder.tv_username = (TextView) view.findViewById(R.id.ycx_tv_username);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A missing key makes getString throw. The catch skips the rest of the row's text
            // updates and returns the view. The ids are read and tagged first, so such a row still
            // opens its own item.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String insId = jsonObject.getString("insId");
                String processKey = jsonObject.getString("processKey");
                // The keyed tags live alongside the ViewHolder in the plain tag and are
                // overwritten on every bind, so a tap sees the ids of the row now displayed.
                view.setTag(R.id.spgs_insId, insId);
                view.setTag(R.id.spgs_processKey, processKey);
                String appPersonname = jsonObject.getString("appPersonName");
                String runnumber = jsonObject.getString("runnumber");
                String processName = jsonObject.getString("processName");
                String department_name = jsonObject.getString("department_name");
                String receviedTime = jsonObject.getString("receviedTime");
                // This row layout has one field more than the other list's: completeTime fills
                // tv_revoke_time, so a missing completeTime leaves all five texts unset on this
                // bind.
                String completeTime = jsonObject.getString("completeTime");
                viewHolder.tv_apply_time.setText(receviedTime);
                viewHolder.tv_dept.setText(department_name);
                viewHolder.tv_event.setText(processName);
                viewHolder.tv_no.setText(runnumber);
                viewHolder.tv_username.setText(appPersonname);
                viewHolder.tv_revoke_time.setText(completeTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Keeps the six TextViews so findViewById runs once per inflated row instead of on every
         * getView call.
         */
        class ViewHolder {
            TextView tv_apply_time;
            TextView tv_dept;
            TextView tv_event;
            TextView tv_no;
            TextView tv_revoke_time;
            TextView tv_username;
        }
    }
}
