/*
 * Looks up items by a typed keyword within the city in U.DISHI and shows them in a paged list that
 * supports pull-to-refresh and pull-to-load-more. A search-button press or a refresh fetches page
 * 1 and replaces jsonArray with the server's "sj" array. It then builds a fresh adapter over that
 * same array object and records the server's "count". Each load more fetches the next page and
 * appends its entries to jsonArray, so the adapter sees them without being rebuilt. Tapping a row
 * reads tags that getView put on it and opens OneTimeToldSingleActivity.
 */
package com.briverex.nhzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.activity.OneTimeToldSingleActivity;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程搜索
 */
public class HomeSearchNoAndNameFragment extends Fragment implements View.OnClickListener {
    private DragListView listView;
    private TextView btn_search;
    private EditText et_key;
    private String temp;
    /**
     * Holds the page number of the latest load-more request, or the last page loaded when that
     * request failed.
     */
    private int param;
    private String key;
    private UserInfoOpenHelper helper;
    private SQLiteDatabase database;
    private List<Map<String, String>> list;
    private SearchEventAdapter adapter;
    private JSONArray jsonArray;
    /**
     * Last page requested. Each load more increments it before sending, so the first page fetched
     * that way is 2; a failed request takes it back, and a search or a refresh sets it to 1.
     */
    private int page = 1;
    /**
     * Total number of matching items from the server's "count" field on the last search or
     * refresh; loadFinish derives the number of pages from it.
     */
    private int count;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_no_and_name, container, false);
        listView = (DragListView) view.findViewById(R.id.search_no_and_name_list);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        et_key = (EditText) view.findViewById(R.id.search_no_and_name_et_key);
        btn_search = (TextView) view.findViewById(R.id.search_no_and_name_btn_search);
        btn_search.setOnClickListener(this);


        // The view handed to onItemClick is the row built by getView, which carries the keyed tags
        // that begin reads back.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //防止快速重复点击
                if (!CommonUtils.isFastDoubleClick())
                begin(view);
            }
        });

        listView.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // Uses the key from the last search button press, in the same city.
                U.get(U.HOST + "/mpt/seespbyspName" + "?sp_name=" + key + "&page=1" + "&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            jsonArray = new JSONArray(jsonObject.get("sj").toString());
                            String s_count = jsonObject.get("count").toString();
                            count = Integer.parseInt(s_count);
                            // The adapter gets the very array object held in jsonArray, which is
                            // what lets onLoadMore append to jsonArray and only call
                            // notifyDataSetChanged.
                            adapter = new SearchEventAdapter(getActivity(), jsonArray);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Resets paging so the next load more asks for page 2, and re-enables
                            // load more because loadFinish may have turned it off after an earlier
                            // last page.
                            page = 1;
                            listView.setPullLoadEnable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after a parse error as well as after a good reply, so the pull
                        // indicator stops either way.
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
                // Advances page before the request goes out; param is the value loadFinish
                // compares with the page count.
                param = ++page;

                U.get(U.HOST + "/mpt/seespbyspName" + "?sp_name=" + key + "&page=" + param + "&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray array = new JSONArray(jsonObject.get("sj").toString());
                            // Entries go one by one into the existing jsonArray, which the adapter
                            // also holds, so the new rows appear after notifyDataSetChanged
                            // without a new adapter.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                jsonArray.put(obj);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadFinish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        U.showNetErr(getActivity());
                        // Steps page back so the next pull asks for the same page again; for
                        // example, a failed request for page 3 leaves page and param at 2.
                        param = --page;
                        loadFinish();
                    }
                });
            }
        });

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_no_and_name_btn_search:
                // The trimmed text is kept in key, so later refreshes and load mores repeat this
                // search until the button is pressed again.
                key = et_key.getText().toString().trim();

                if (TextUtils.isEmpty(key)) {
                    U.toast(getActivity(), "关键字不能为空");
                } else {
                    U.get(U.HOST + "/mpt/seespbyspName" + "?sp_name=" + key + "&page=1" + "&vmcityout=" + U.DISHI, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                // The server answers with the literal text null when nothing
                                // matches; the list is then hidden, not cleared, so its old rows
                                // and paging stay as they were.
                                if (result.equals("null")) {
                                    U.toast(getActivity(), "对不起，您要查询的申请事项不存在");
                                    listView.setVisibility(View.GONE);
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        jsonArray = new JSONArray(jsonObject.get("sj").toString());
                                        String s_count = jsonObject.get("count").toString();
                                        count = Integer.parseInt(s_count);
                                        adapter = new SearchEventAdapter(getActivity(), jsonArray);
                                        listView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        // Makes the list visible again after an earlier search hid
                                        // it for having no match.
                                        listView.setVisibility(View.VISIBLE);
                                        page = 1;
                                        listView.setPullLoadEnable(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            U.showNetErr(getActivity());
                        }
                    });
                }
                break;
        }
    }

    /**
     * Turns the result array into rows showing department, item name and type; it reads its array
     * live on every call, so entries appended to the shared array show after the next notify.
     */
    class SearchEventAdapter extends BaseAdapter {
        private Context context;
        // 要显示的数据
        private JSONArray jsonArray;

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        public SearchEventAdapter(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        /**
         * Returns the entry at position, or the position itself as an Integer when that index
         * can't be read.
         */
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
        public View getView(int position, View v, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its text views cached in a ViewHolder
            // stored as the view's plain tag, while a reused row gets its holder back from that
            // tag.
            ViewHolder viewHolder = null;
            if (v == null) {
                v = View.inflate(context, R.layout.search_event_result_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_dept = (TextView) v.findViewById(R.id.search_event_result_tv_dept);
                viewHolder.tv_event = (TextView) v.findViewById(R.id.search_event_result_tv_event);
                viewHolder.tv_type = (TextView) v.findViewById(R.id.search_event_result_tv_type);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            // 对控件里面的内容赋值
            try {
                // All five fields are cast to String; if an entry lacks one or holds another type,
                // the exception is printed and the row keeps the text and tags it already had.
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                String processName = (String) jsonObject.get("processName");
                String department_name = (String) jsonObject.get("department_name");
                String sp_type = (String) jsonObject.get("sp_type");
                String processKey = (String) jsonObject.get("processKey");
                String sp_object = (String) jsonObject.get("sp_object");
                // processKey and sp_object are stored under their own tag keys, apart from the
                // ViewHolder tag, so begin can read them from the tapped row.
                v.setTag(R.id.sp_object,sp_object);
                viewHolder.tv_dept.setText(department_name);
                viewHolder.tv_event.setText(processName);
                viewHolder.tv_type.setText(sp_type);
                v.setTag(R.id.tag_cxevent_processkey, processKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        class ViewHolder {
            TextView tv_dept, tv_event, tv_type;
            Button btn_online_apply;
        }
    }

    /**
     * Stops the pull indicator and stamps the last-refresh time.
     */
    public void refreshFinish() {
        listView.stopRefresh();
        long time = System.currentTimeMillis();
        listView.setRefreshTime(U.refreshTime(time));
    }

    /**
     * Finds the number of 20-item pages as count / 20 rounded up and turns load more off once
     * param reaches it. For count 45, 45 / 20 is 2 and the remainder 5 adds one, so there are 3
     * pages and load more stops after page 3. A count below 20, including 0, turns it off on the
     * first load more that finishes.
     */
    public void loadFinish() {
        int pageCount = count / 20;
        listView.stopLoadMore();
        if (pageCount < 1) {
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }
        if (count % 20 != 0) {
            pageCount += 1;
        }
        if (param >= pageCount) {
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Passes the tapped row's processKey as an intent extra and also copies it and sp_object into
     * the static fields U.PROCESSKEY and U.SP_OBJECT before opening the detail screen; toString is
     * called on both tags, so getView must have set them.
     */
    public void begin(View view) {
        Intent intent = new Intent(getActivity(), OneTimeToldSingleActivity.class);
        intent.putExtra("processKey", view.getTag(R.id.tag_cxevent_processkey).toString());
        U.PROCESSKEY = view.getTag(R.id.tag_cxevent_processkey).toString();
        U.SP_OBJECT = view.getTag(R.id.sp_object).toString();
        startActivity(intent);
    }
}
