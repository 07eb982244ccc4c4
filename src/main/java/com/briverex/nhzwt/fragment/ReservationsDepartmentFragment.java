/*
 * Shows a paged list of departments from the dep_appointment endpoint and opens
 * AppointmentMattersActivity for the tapped one. Init sets up the title bar and the DragListView,
 * asks for page 1, and wires the item click handler and the refresh and load-more listeners. The
 * fields page, jsonArray and jSArray are shared by these callbacks. jsonArray holds the latest
 * response's results, while jSArray holds the rows on screen: it is replaced on the first load and
 * on refresh, and grown by joinJSONArray on load-more. MyAdapter.getView puts each row's
 * department id and name on its view as keyed tags, and the click handler reads them back.
 */
package com.briverex.nhzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.briverex.nhzwt.activity.AppointmentMattersActivity;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约事项界面fragment
 */

public class ReservationsDepartmentFragment extends Fragment{
    private View view;
    private  TitleBar titleBar;
    private DragListView listView;
    /**
     * Taken when the fragment object is built and used only for the first refresh-time label;
     * refreshFinish uses its own local time.
     */
    private long time = System.currentTimeMillis();
    /**
     * Page number sent in the query, starting at 1; with page_size 10, page 3 asks for
     * "?page_size=10&page=3".
     */
    private int page = 1;
    private int page_size = 10;
    private JSONArray jsonArray;
    /**
     * Starts as an empty array, so it is not null before any response arrives.
     */
    private JSONArray jSArray = new JSONArray();
    private String department_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reservations_department,container,false);
        // Init must run after view is assigned, because it finds the title bar and the list inside
        // it.
        Init();
        return view;
    }

    private void Init() {
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        titleBar.setTitleNoBack("预约");
        listView = (DragListView) view.findViewById(R.id.lv_reservation_list);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime(U.refreshTime(time));
        //获取预约数据
        U.showLoadingDialog(getActivity());
        Log.i("预约数据-----",U.HOST+"/appnhjk/projects/dep_appointment"+"?page_size="+page_size+"&page="+page);
        // The first request always asks for page 1 with page_size 10, the same URL that is logged
        // above.
        U.get(U.HOST+"/appnhjk/projects/dep_appointment"+"?page_size="+page_size+"&page="+page, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result;
                U.closeDialog();
                try {
                    JSONObject js = new JSONObject(jsonStr);
                    jsonArray = js.getJSONArray("results");
                    // jSArray points at the same first page, so a later load-more joins new rows
                    // onto it.
                    jSArray = jsonArray;
                    JSONObject jsonObject;
                    // Each pass overwrites department_id, so it ends up holding the last row's id,
                    // or keeps its old value when results is empty.
                    for(int i=0;i<jsonArray.length();i++){
                        jsonObject = jsonArray.getJSONObject(i);
                        department_id = jsonObject.getString("department_id");
                        }
                    MyAdapter adapter = new MyAdapter(getActivity(),jsonArray);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }catch (Exception e){
                    e.printStackTrace();
                    U.closeDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The home screen may have gone before the answer came.
                if (getActivity() != null) {
                    U.showNetErr(getActivity());
                }
                U.closeDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap is ignored when CommonUtils.isFastDoubleClick returns true.
                if(!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AppointmentMattersActivity.class);
                    // Here view is the tapped row, not the fragment's field; the tags were set on
                    // it by MyAdapter.getView.
                    String department_id = view.getTag(R.id.tag_department_id).toString();
                    String department_name = view.getTag(R.id.tag_department_name).toString();
                    intent.putExtra("department_id", department_id);
                    intent.putExtra("department_name", department_name);
                    startActivity(intent);
                }


            }
        });
        //刷新加载更多数据
        listView.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {

                U.showLoadingDialog(getActivity());
                // Page is reset before the URL is built, so the request asks for page 1 and the
                // next load-more moves on to page 2.
                page = 1;
               U.get(U.HOST+"/appnhjk/projects/dep_appointment"+"?page_size="+page_size+"&page="+page, new RequestCallBack<String>() {
                   @Override
                   public void onSuccess(ResponseInfo<String> responseInfo) {
                       page = 1;
                       String jsonStr = responseInfo.result;

                       try {
                           JSONObject jsonObject = new JSONObject(jsonStr);
                           jsonArray = jsonObject.getJSONArray("results");
                           // Refresh replaces all the rows gathered so far with the new first
                           // page, so pages added by load-more are dropped.
                           jSArray = jsonArray;
                           MyAdapter adapter = new MyAdapter(getActivity(),jsonArray);
                           listView.setAdapter(adapter);
                           adapter.notifyDataSetChanged();
                       }catch (Exception e){
                           e.printStackTrace();
                       }
                       U.closeDialog();
                       // This runs after parsing whether or not it worked, and onFailure calls it
                       // too, so the header and footer are stopped on every outcome.
                       refreshFinish();

                   }

                   @Override
                   public void onFailure(HttpException e, String s) {
                   refreshFinish();
                       U.closeDialog();
                   }

                   /**
                    *刷新结束
                    */
                   private void refreshFinish(){
                       // This local time shadows the field, so the label shows when this refresh
                       // ended.
                       long time = System.currentTimeMillis();
                       listView.stopRefresh();
                       listView.stopLoadMore();
                       listView.setRefreshTime(U.refreshTime(time));
                   }
               });
            }

            @Override
            public void onLoadMore() {
                U.showLoadingDialog(getActivity());
                // Page is advanced before the request, so with page 1 on screen the URL asks for
                // page 2.
                page = page+1;
               U.get(U.HOST+"/appnhjk/projects/dep_appointment"+"?page_size="+page_size+"&page="+page, new RequestCallBack<String>() {
                   @Override
                   public void onSuccess(ResponseInfo<String> responseInfo) {
                       String jsonStr = responseInfo.result;
                       try {
                           JSONObject js = new JSONObject(jsonStr);
                           jsonArray = js.getJSONArray("results");


                           // An empty page leaves jSArray as it was, and the list is rebuilt with
                           // the same rows.
                           if(jsonArray.length()>0){
                               // For example, 10 rows on screen plus 4 returned gives a 14-row
                               // jSArray.
                               jSArray = joinJSONArray(jSArray,jsonArray);
                           }

                           // The adapter is built over jSArray, not jsonArray, so it shows every
                           // page loaded so far.
                           MyAdapter adapter = new MyAdapter(getActivity(),jSArray);
                           listView.setAdapter(adapter);
                           adapter.notifyDataSetChanged();
                       }catch (Exception e){
                           e.printStackTrace();
                       }
                       loadFinish();
                       U.closeDialog();
                   }

                   @Override
                   public void onFailure(HttpException e, String s) {
                   loadFinish();
                   U.closeDialog();
                   }

                   /**
                    *加载更多完成
                    */
                   private void loadFinish(){
                       listView.stopLoadMore();
                       // Load-more is turned back on after every load, even when the page came
                       // back empty.
                       listView.setPullLoadEnable(true);
                   }
               });
            }
        });
    }
    //拼接JSONArray
    public static JSONArray joinJSONArray(JSONArray jsonarray1,JSONArray jsonarray2) {
        // Builds JSON text from each object's toString joined by commas, wraps it in brackets and
        // parses it back. For example, [{a},{b}] and [{c}] give "{a},{b}" + "," + "{c}", which
        // becomes "[{a},{b},{c}]". Every element is cast to JSONObject; if a cast or the final
        // parse throws, the catch leaves jsonarray null and null is returned.
        StringBuffer sb = new StringBuffer();
        JSONArray jsonarray = null;
        try {
            int len1 = jsonarray1.length();
            for(int i=0;i<len1;i++){
                JSONObject jsonobject_i = (JSONObject) jsonarray1.get(i);
                // The last element of each array gets no trailing comma; the comma between the two
                // arrays is added separately below.
                if(i==len1-1){
                    sb.append(jsonobject_i.toString());
                }else{
                    sb.append(jsonobject_i.toString()).append(",");
                }
            }
            int len2 = jsonarray2.length();
            // The separating comma is added only when both arrays have elements, so an empty
            // array leaves the other list's text unchanged.
            if(len1>0 && len2>0){
                sb.append(",");
            }
            for(int i=0;i<len2;i++){
                JSONObject jsonobject_i = (JSONObject) jsonarray2.get(i);
                if(i==len2-1){
                    sb.append(jsonobject_i.toString());
                }else{
                    sb.append(jsonobject_i.toString()).append(",");
                }
            }
            // When both arrays are empty the text is just "[]", which parses to an empty array.
            sb.insert(0, "[").append("]");
            jsonarray = new JSONArray(sb.toString());
        } catch (Exception e) {
        }
        return jsonarray;
    }

    /**
     * Shows one row per element of the array given at construction, with simple_name as its text.
     * getItem and getItemId return fixed values, so the click handler reads the row's id and name
     * from its tags instead.
     */
    class MyAdapter extends BaseAdapter{
        private Context context;
        private JSONArray jsonArray;
        public MyAdapter(Context context,JSONArray jsonArray) {
            this.context=context;
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            // The count follows the length of the array passed in, so a new adapter is needed to
            // show a different array.
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A row is inflated only when there is no recycled view to reuse; its holder is
                // kept as the view's default tag.
                convertView = View.inflate(context, R.layout.home_fragment_apply_list_item, null);
                holder = new ViewHolder();

                holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                // If any key is missing, getString throws and the rest of this block is skipped
                // for that row.
                String department = jsonObject.getString("simple_name");
                String department_name = jsonObject.getString("department_name");
                        holder.tv_dept.setText(department);
                String department_id  = jsonObject.getString("department_id");
                U.i(department_id);
                // Keyed tags do not clash with the holder kept in the default tag. They are set on
                // every bind, so a recycled row carries the id and name of the item it now shows.
                convertView.setTag(R.id.tag_department_id, department_id);
                convertView.setTag(R.id.tag_department_name, department_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
        class ViewHolder{
            TextView tv_dept;

        }
    }
}
