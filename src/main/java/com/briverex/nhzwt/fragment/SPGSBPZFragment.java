/*
 * Lists entries from the wsgslist endpoint, requested with a fixed insState value and U.DISHI as
 * vmcityout, with pull-to-refresh and paged load-more. Tapping an entry fetches its content from
 * wsgsContent and passes the raw body to GongShiActivity. loadData and onRefresh both fetch page
 * 1, replace jsonArray and the adapter, and reset page to 1. onLoadMore then appends later pages
 * into that same jsonArray. The count field, taken from each first-page response, lets loadFinish
 * decide when load-more is switched off. page and param are shared between onLoadMore and its
 * callbacks, and page is rolled back when a page fails.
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

public class SPGSBPZFragment extends Fragment {
    private DragListView listView;
    /**
     * The same instance is held by the adapter, which lets load-more append rows in place.
     */
    private JSONArray jsonArray;
    private SPGSBPZAdapter adapter;
    /**
     * Value of the response's count field, used only by loadFinish; it stays 0 until a first-page
     * response has been parsed.
     */
    private int count;
    /**
     * Page number of the latest load-more request, which loadFinish compares with the page count.
     */
    private int param;
    /**
     * Last page successfully added; 1 after loadData or a refresh.
     */
    private int page=1;
    /**
     * Uses listView, so it must only be called after onCreateView has run.
     */
    public void loadData() {
        U.get(U.HOST+"/mpc/wsgslist"+"?insState="+"不予批准"+"&page="+1+"&vmcityout="+U.DISHI, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result;
                // Only a body that is exactly the text "null" counts as empty: it shows a toast
                // and leaves the list as it was.
                if (jsonStr.equals("null")) {
                    U.toast(getActivity(), "内容为空");
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // The "sj" value is turned into text and parsed again, so this works
                        // whether the response holds an array or a string containing array text.
                        jsonArray = new JSONArray(jsonObject.get("sj").toString());
                        String s_count = jsonObject.get("count").toString();
                        // parseInt throws on text that is not an integer, and the catch below then
                        // skips building the adapter.
                        count = Integer.parseInt(s_count);
                        adapter = new SPGSBPZAdapter(getActivity(), jsonArray);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Page 1 is shown again, so load-more starts over from page 2.
                        page = 1;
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spgs_bypz_listview, container, false);
        listView = (DragListView) view.findViewById(R.id.spgs_bypz_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        long time = System.currentTimeMillis();
        listView.setRefreshTime(U.refreshTime(time));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These empty defaults are sent only if the tag reads below are skipped, which
                // never happens, since the request is inside the same branch.
                String insId = "";
                String processKey = "";
                if(!CommonUtils.isFastDoubleClick()) {
                    // These tags are set in SPGSBPZAdapter.getView from the row's insId and
                    // processKey.
                    insId = view.getTag(R.id.spgs_insId).toString();
                    processKey = view.getTag(R.id.spgs_processKey).toString();
                    U.showLoadingDialog(getActivity());
                    U.get(U.HOST + "/mpc/wsgsContent" + "?insId=" + insId + "&processKey=" + processKey, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            U.closeDialog();
                            // An empty body or the literal "null" shows a toast, and no activity
                            // is started.
                            if (result.equals("") || result.equals("null")) {
                                U.toast(getActivity(), "公示附件为空");
                            } else {
                                Intent intent = new Intent(getActivity(), GongShiActivity.class);
                                // The whole response body is passed on unchanged under the
                                // "result" key.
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
        listView.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // Same request as loadData, but no loading dialog is shown; the header's own state
                // is ended in refreshFinish.
                U.get(U.HOST+"/mpc/wsgslist"+"?insState="+"不予批准"+"&page="+1+"&vmcityout="+U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String s = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            jsonArray = new JSONArray(jsonObject.get("sj").toString());
                            String s_count = jsonObject.get("count").toString();
                            count = Integer.parseInt(s_count);
                            adapter = new SPGSBPZAdapter(getActivity(), jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            page = 1;
                            listView.setPullLoadEnable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after parsing whether it succeeded or not, so the header is stopped
                        // either way.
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
                // page is increased first and param takes the new value: with page 1, both become
                // 2 and the URL asks for page=2.
                param  = page+=1;
                U.get(U.HOST+"/mpc/wsgslist"+"?insState="+"不予批准"+"&page="+param+"&vmcityout="+U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String s = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArrayTemp = new JSONArray(jsonObject.get("sj").toString());
                            // Rows are appended into the same JSONArray instance the adapter
                            // holds, so notifyDataSetChanged shows them without building a new
                            // adapter. This needs loadData or onRefresh to have set jsonArray and
                            // adapter first.
                            for (int i = 0; i < jsonArrayTemp.length(); i++) {
                                JSONObject obj = jsonArrayTemp.getJSONObject(i);
                                jsonArray.put(obj);
                            }
                            // The adapter must already exist from a first-page load; otherwise
                            // this line throws and the catch rolls page back.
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
                        // Rolling back keeps param equal to page, so loadFinish compares against
                        // the last page actually added; for example, a failed page 2 leaves both
                        // at 1.
                        param = --page;
                        loadFinish();
                    }
                });
            }
        });
        return view;
    }
    /**
     * Ends only the pull-down header and stamps it with the current time; the footer and load-more
     * state are left alone.
     */
    public void refreshFinish(){
        listView.stopRefresh();
        long time = System.currentTimeMillis();
        listView.setRefreshTime(U.refreshTime(time));
    }
    /**
     * Ends the footer's loading state. Pages are counted as 20 rows each from the total in count.
     * Load-more is turned off when fewer than 20 rows exist at all, or when the last requested page
     * reaches the rounded-up page count. For example, count 45 gives 2 full pages plus a remainder
     * of 5, so pageCount becomes 3 and loading stops once param is 3; count 40 stops it at 2.
     */
    public void loadFinish(){
        listView.stopLoadMore();
        int pageCount = count / 20;
        if (pageCount < 1) {
            listView.setPullLoadEnable(false);
        }
        if (count % 20 != 0) {
            pageCount++;
        }
        if (param >= pageCount) {
            listView.setPullLoadEnable(false);
        }
    }
    /**
     * Binds each element of the array it was given to a six-field row. getItemId is the position,
     * and getItem falls back to returning the position when the array lookup throws.
     */
    class SPGSBPZAdapter extends BaseAdapter{
        private Context context;
        private JSONArray jsonArray;
        @Override
        public int getCount() {
            return jsonArray.length();
        }
public SPGSBPZAdapter(Context context,JSONArray jsonArray){
    this.context = context;
    this.jsonArray = jsonArray;
}
        @Override
        public Object getItem(int position) {
            try {
                return jsonArray.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A row is inflated only when no recycled view is available; its holder is stored
                // as the default tag for reuse.
                convertView = View.inflate(context, R.layout.spgs_bypz_list_item, null);
                holder = new ViewHolder();
                holder.tv_apply_time = (TextView) convertView.findViewById(R.id.bpz_tv_apply_time);
                holder.tv_dept = (TextView) convertView.findViewById(R.id.bpz_tv_dept);
                holder.tv_event = (TextView) convertView.findViewById(R.id.bpz_tv_event);
                holder.tv_no = (TextView) convertView.findViewById(R.id.bpz_tv_no);
                holder.tv_bpz_time = (TextView) convertView.findViewById(R.id.bpz_tv_bpz_time);
                holder.tv_username = (TextView) convertView.findViewById(R.id.bpz_tv_username);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                // Keyed tags keep insId and processKey beside the ViewHolder in the default tag,
                // for the click handler to read. They are set before the other fields are read,
                // so a row with a missing field still opens its own item.
                String insId = jsonObject.getString("insId");
                String processKey = jsonObject.getString("processKey");
                convertView.setTag(R.id.spgs_insId, insId);
                convertView.setTag(R.id.spgs_processKey, processKey);
                // The key spellings here must match the response exactly. A missing key throws,
                // and the catch skips every setText below, so those TextViews keep what a recycled
                // view last showed.
                String appPersonname = jsonObject.getString("appPersonName");
                String runnumber = jsonObject.getString("runnumber");
                String processName = jsonObject.getString("processName");
                String department_name = jsonObject.getString("department_name");
                String receviedTime = jsonObject.getString("receviedTime");
                String completeTime = jsonObject.getString("completeTime");
                holder.tv_apply_time.setText(receviedTime);
                holder.tv_dept.setText(department_name);
                holder.tv_event.setText(processName);
                holder.tv_no.setText(runnumber);
                holder.tv_bpz_time.setText(completeTime);
                holder.tv_username.setText(appPersonname);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
        class ViewHolder {
            TextView tv_apply_time;
            TextView tv_dept;
            TextView tv_event;
            TextView tv_no;
            TextView tv_bpz_time;
            TextView tv_username;

        }
    }
}
