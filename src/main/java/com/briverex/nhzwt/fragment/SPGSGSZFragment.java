/*
 * Shows one insState of records from the wsgslist endpoint in a DragListView with pull-to-refresh
 * and load-more paging, and opens a record's content on tap. loadData and onRefresh fetch page 1,
 * replace jsonArray and set a fresh SPGSGSZAdapter over it. onLoadMore advances page, appends that
 * page's rows to the same jsonArray and notifies the adapter. loadFinish then compares param with
 * a page total derived from count, and hides the footer at the last page. A tap reads the insId
 * and processKey that getView tagged onto the row, requests wsgsContent with them and hands the
 * response text to GongShiActivity.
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
 * 描述：Fragment-审批公示公示中
 */
public class SPGSGSZFragment extends Fragment {

    /**
     * listView is set in onCreateView, and loadData and every pull callback below use it, so they
     * need the view to have been created first.
     */
    private DragListView listView;

    /**
     * Replaced by every successful page-1 response; onLoadMore only calls notifyDataSetChanged on
     * whichever adapter is current.
     */
    private SPGSGSZAdapter adapter;

    /**
     * Rows currently listed: page-1 responses replace it with a new array, load-more responses
     * append to it, and the adapter reads this same object.
     */
    private JSONArray jsonArray;

    /**
     * page is the last page already fetched. It starts at 1 because loadData and onRefresh always
     * fetch page 1, and onLoadMore increments it before building its request.
     */
    private int page = 1;
    /**
     * Page number of the latest load-more request, or the rolled-back page after a failure;
     * loadFinish compares it with the page total.
     */
    private int param = 0;
    /**
     * Total row count from the response's "count" field, set on each page-1 load; loadFinish
     * derives the number of pages from it.
     */
    private int count;



    /**
     * Fetches page 1 for the insState shown here and rebuilds the list from it; unlike onRefresh
     * it neither calls refreshFinish nor updates the refresh time.
     */
    public void loadData() {
        String url = U.HOST + "/mpc/wsgslist" + "?insState=" + "公示中" + "&page=1"
                + "&vmcityout=" + U.DISHI;
        U.get(url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The body is compared with the literal text "null", not a null reference; any
                // other body is expected to be an object holding an "sj" array and a "count".
                if (result.equals("null")) {
                    U.toast(getActivity(), "内容为空");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The "sj" value is turned to text and parsed again, so it is accepted
                        // both as a JSON array and as a string that contains one.
                        jsonArray = new JSONArray(jsonObject.get("sj").toString());
                        String s_count = jsonObject.get("count").toString();
                        count = Integer.parseInt(s_count);
                        // The adapter keeps the field's array object, which lets onLoadMore append
                        // to it later without building a new adapter.
                        adapter = new SPGSGSZAdapter(getActivity(), jsonArray);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Page 1 is shown again, so load-more starts over from page 2.
                        page = 1;
                        // Turns the footer back on, since loadFinish may have hidden it for the
                        // previous result set.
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.spgs_gsz_list, container, false);
        listView = (DragListView) view.findViewById(R.id.spgs_gsz_listView);

        // 设置拉动监听
        listView.setPullRefreshEnable(true);
        // Load-more starts enabled before any data exists; loadFinish turns it off once the last
        // page is reached.
        listView.setPullLoadEnable(true);
        // 更新时间
        long time = System.currentTimeMillis();
        // The header shows the creation time until refreshFinish replaces it after the first
        // refresh.
        listView.setRefreshTime(U.refreshTime(time));

        // item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps for which CommonUtils.isFastDoubleClick returns true are ignored.
                if (!CommonUtils.isFastDoubleClick()) {
                    // The ids come from keyed tags that getView set on this row view, not from the
                    // position argument i, which is unused.
                    String insId = view.getTag(R.id.spgs_insId).toString();
                    String processKey = view.getTag(R.id.spgs_processKey).toString();

                    U.showLoadingDialog(getActivity());
                    String url = U.HOST + "/mpc/wsgsContent" + "?insId=" + insId + "&processKey=" + processKey;
                    U.get(url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            // The dialog is closed before the body is checked so both branches
                            // clear it; onFailure closes it as well.
                            U.closeDialog();
                            // An empty body or the text "null" means no content; any other body
                            // goes unparsed to GongShiActivity under the "result" extra.
                            if (result.equals("") || result.equals("null")) {
                                U.toast(getActivity(), "公示附件为空");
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
                String url = U.HOST + "/mpc/wsgslist" + "?insState=" + "公示中" + "&page=1"
                        + "&vmcityout=" + U.DISHI;
                // Same request as loadData but without its "null" check: such a body fails JSON
                // parsing, is caught, and refreshFinish still runs.
                U.get(url, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            jsonArray = new JSONArray(jsonObject.get("sj").toString());
                            String s_count = jsonObject.get("count").toString();
                            count = Integer.parseInt(s_count);
                            adapter = new SPGSGSZAdapter(getActivity(), jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            page = 1;
                            listView.setPullLoadEnable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called after both success paths and in onFailure, so the header always
                        // leaves its refreshing state.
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
                String url = U.HOST + "/mpc/wsgslist" + "?insState=" + "公示中" + "&page=" + param
                        + "&vmcityout=" + U.DISHI;
                U.get(url, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only the rows are read; the count in load-more responses is ignored,
                            // so count keeps the value from the last page-1 load.
                            JSONArray array = new JSONArray(jsonObject.get("sj").toString());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // Each new row object goes after the rows already shown, in the
                                // order the server sent them.
                                jsonArray.put(obj);
                            }
                            // This relies on the adapter created by loadData or onRefresh, which
                            // holds the same jsonArray that the loop just appended to.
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
                        // Same rollback as the parse-failure path: a failed request for page 3
                        // puts page and param back to 2.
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
        // Takes the header out of its refreshing state, then stamps the current time on it.
        listView.stopRefresh();
        // 更新时间
        long time = System.currentTimeMillis();
        listView.setRefreshTime(U.refreshTime(time));
    }

    /**
     * 加载完成
     */
    public void loadFinish() {
        // The footer leaves its loading state. Assumes 20 rows per page. For count 45: 45 / 20 = 2,
        // the remainder 5 adds a third page, and loading stops once param reaches 3; for count 40
        // it stops at 2. Under 20 rows (pageCount = 0) it stops at once.
        listView.stopLoadMore();
        int pageCount = count / 20;
        if (pageCount < 1) {
            //隐藏footerView
            listView.setPullLoadEnable(false);
        }
        if (count % 20 != 0) {
            pageCount++;
        }
        // After a failed request param is the rolled-back page: with count 45, a failure on page 3
        // leaves param at 2, below 3, so the footer stays available.
        if (param >= pageCount) {
            //隐藏footerView
            listView.setPullLoadEnable(false);
        }
    }


    /**
     * 描述：审批公示公示中的适配器
     */
    class SPGSGSZAdapter extends BaseAdapter {
        private Context context;
        /**
         * The array object the fragment held when this adapter was built, so rows the fragment
         * appends later show after notifyDataSetChanged.
         */
        private JSONArray jsonArray;

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        public SPGSGSZAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public Object getItem(int i) {
            // Starts as the boxed position so that, if jsonArray.get throws for an out-of-range
            // index, the position is returned instead of an exception.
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
            // Only a fresh view is inflated and searched; a recycled view reuses the ViewHolder
            // stored in its plain tag.
            if (view == null) {
                view = View.inflate(context, R.layout.spgs_gsz_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_apply_time = (TextView) view.findViewById(R.id.gsz_tv_apply_time);
                viewHolder.tv_dept = (TextView) view.findViewById(R.id.gsz_tv_dept);
                viewHolder.tv_event = (TextView) view.findViewById(R.id.gsz_tv_event);
                viewHolder.tv_no = (TextView) view.findViewById(R.id.gsz_tv_no);
                viewHolder.tv_username = (TextView) view.findViewById(R.id.gsz_tv_username);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // getString throws for a missing key. The exception is caught and the row view is
            // returned without the remaining updates. The ids are read and tagged first, so such a
            // row still opens its own item.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String insId = jsonObject.getString("insId");
                String processKey = jsonObject.getString("processKey");
                // These keyed tags sit beside the ViewHolder in the plain tag and are rewritten
                // each time a recycled view is bound, so a tap reads the ids of the row currently
                // shown.
                view.setTag(R.id.spgs_insId, insId);
                view.setTag(R.id.spgs_processKey, processKey);
                String appPersonname = jsonObject.getString("appPersonName");
                String runnumber = jsonObject.getString("runnumber");
                String processName = jsonObject.getString("processName");
                String department_name = jsonObject.getString("department_name");
                String receviedTime = jsonObject.getString("receviedTime");

                viewHolder.tv_apply_time.setText(receviedTime);
                viewHolder.tv_dept.setText(department_name);
                viewHolder.tv_event.setText(processName);
                viewHolder.tv_no.setText(runnumber);
                viewHolder.tv_username.setText(appPersonname);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Caches the row's TextViews so findViewById runs once per inflated view rather than on
         * every bind.
         */
        class ViewHolder {
            TextView tv_apply_time;
            TextView tv_dept;
            TextView tv_event;
            TextView tv_no;
            TextView tv_username;
        }
    }
}
