/*
 * Shows the gas history of the current account number. It fetches the history with one Volley POST
 * and lists it in a ListView. onCreate either sends the user to account selection or starts the
 * request, and the refresh icon repeats the request. The response listener Base64-decodes the
 * reply and fills the shared mHistoryInfos list, which the inner adapter reads directly. It then
 * switches between the list, the progress bar and the empty-state layout, while the error listener
 * only restores the empty state. The requesting flag keeps at most one request in flight and is
 * cleared by whichever listener runs.
 */
package com.example.administrator.xgrq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.xgrq.R;
import com.example.administrator.xgrq.bean.HistoryInfo;
import com.example.administrator.xgrq.mine.app.SelectN;
import com.example.administrator.xgrq.mine.models.UserModel;
import com.example.administrator.xgrq.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryRecordActivity extends Activity {

    private static final String TAG = "HistoryRecordActivity";

    private LinearLayout             mLlNoneHistory;
    private ProgressBar              mPbLoading;

    private ImageView                mIvRefresh;
    private ListView                 mLvHistoryInfo;
    private HistoryListViewAdapter   mLvAdapter;
    private ImageView                mIvBack;


    /**
     * True from the moment a request is queued until its success or error listener runs; while it
     * is set, requestHistoryInfo does nothing.
     */
    private boolean                  requesting = false;
    /**
     * Created on the first request and reused by later refreshes; it is stopped in onDestroy.
     */
    private RequestQueue             mSingleQue;

    /**
     * Null until the first successful response; after that the same list instance is cleared and
     * refilled on each response, so the adapter, which keeps no copy, always sees the latest data.
     */
    private List<HistoryInfo>        mHistoryInfos;

    private UserModel mUserModel;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_history_record );

        initView();
        setListener();

        mUserModel = new UserModel(this);
        Log.i(TAG, mUserModel.getCurAccountNum());
        // An empty account number, or one equal to the fixed prompt text, means no account has
        // been chosen yet, so the user goes to the selection screen instead of requesting history.
        if (TextUtils.isEmpty(mUserModel.getCurAccountNum()) || "选择户号".equals(mUserModel.getCurAccountNum())) {
            bindAccount();
        }else{
            requestHistoryInfo(mUserModel.getUsername(), mUserModel.getCurAccountNum());
        }

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatching, so queued requests are not handled after the
        // activity is gone.
        if (mSingleQue != null) mSingleQue.stop();
        super.onDestroy();
    }

    private void setListener() {
        mIvRefresh.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Reads the account again on each tap; a tap made while a request is still in
                // flight is dropped by the requesting guard.
                requestHistoryInfo(mUserModel.getUsername(), mUserModel.getCurAccountNum());
            }
        } );

        mIvBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                finish();
            }
        } );
    }

    private void bindAccount() {
        Intent intent = new Intent(this, SelectN.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so leaving SelectN does not return to
        // a history page that has no account.
        finish();
    }

    private void initView() {
        mLlNoneHistory = (LinearLayout) findViewById( R.id.ll_none_history );
        mPbLoading = (ProgressBar) findViewById( R.id.pb_loading );

        mIvRefresh = (ImageView) findViewById( R.id.iv_refresh );
        mLvHistoryInfo = (ListView) findViewById( R.id.lv_history );
        mIvBack = (ImageView) findViewById( R.id.iv_back );
    }

    /**
     * 请求历史记录数据
     */
    private void requestHistoryInfo( final String userCode,  final String houseNum) {
        if (!requesting) {
            requesting = true;
            // Hides the empty state before loading, so an earlier "no data" view does not sit
            // under the progress bar.
            mLlNoneHistory.setVisibility( View.GONE );
            mPbLoading.setVisibility( View.VISIBLE );

            String sendUrl = "http://" + mUserModel.getIp()
                    + "/XGRQ/service/serviceAction!getHistoryRqsjList.htm";
            if (mSingleQue == null) mSingleQue = Volley.newRequestQueue( HistoryRecordActivity.this );
            StringRequest stringRequest = new StringRequest( Request.Method.POST, sendUrl, new HistoryResponseListener(),
                    new HistoryErrorListener() ) {
                /**
                 * 重写getParams方法，将参数加入到StringRequest中
                 */
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the POST body; both values are sent
                    // Base64-encoded as the form fields userCode and houseNum.
                    Map<String, String> retMap = new HashMap<>();
                    try {
                        retMap.put( "userCode", new String( Base64.encode( userCode.getBytes(), 0, userCode.getBytes().length, Base64.DEFAULT ), "UTF-8" ) );
                        retMap.put( "houseNum", new String( Base64.encode( houseNum.getBytes(), 0, houseNum.getBytes().length, Base64.DEFAULT ), "UTF-8" ) );
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return retMap;
                }
            };
            // Uses a 5000 ms initial timeout, one retry and the default backoff multiplier; if the
            // retry also fails, HistoryErrorListener runs.
            stringRequest.setRetryPolicy( new DefaultRetryPolicy( 5*1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
            mSingleQue.add( stringRequest );
        }
    }

    private class HistoryListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter is set only after mHistoryInfos has been created and filled, so the list
            // is never null here.
            return mHistoryInfos.size();
        }

        @Override
        public Object getItem( int position) {
            return mHistoryInfos.get( position );
        }

        @Override
        public long getItemId( int position) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled rows: the three TextViews are looked up once per inflated row and
            // kept in the row's tag.
            if (convertView == null) {
                convertView = View.inflate( HistoryRecordActivity.this, R.layout.item_listview_history, null );
                holder = new ViewHolder();
                holder.tvMoney = (TextView) convertView.findViewById( R.id.tv_money );
                holder.tvDate = (TextView) convertView.findViewById( R.id.tv_date );
                holder.tvGasNumber = (TextView) convertView.findViewById( R.id.tv_gas_number );
                convertView.setTag( holder );
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HistoryInfo info = mHistoryInfos.get( position );
            // The gas number is shown after a fixed label, and the money is followed by a unit
            // suffix.
            holder.tvGasNumber.setText( String.format("%s%s", "立方数:", info.getGasNumber()) );
            holder.tvMoney.setText( String.format("%s%s", info.getMoney(), "元") );
            holder.tvDate.setText( info.getDate() );
            return convertView;
        }
    }


    private class ViewHolder {
        TextView tvMoney;
        TextView tvDate;
        TextView tvGasNumber;
    }

    private class HistoryResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse( String response) {
            // Cleared first, so a new refresh is possible whatever the parsing below does.
            requesting = false;
            if (mHistoryInfos == null)
                mHistoryInfos = new ArrayList<>();
            else
                mHistoryInfos.clear();

            // The whole body is Base64 text; an empty decoded string is treated as "no records".
            String decode = new String(Base64.decode(response, Base64.DEFAULT));
            LogUtils.d(TAG, decode);
            if (TextUtils.isEmpty(decode)) {
                Toast.makeText( HistoryRecordActivity.this, "暂无历史数据", Toast.LENGTH_LONG ).show();
                mLlNoneHistory.setVisibility( View.VISIBLE );
                // Notifies only if an adapter exists; after a first response that is empty, no
                // adapter has been attached yet.
                if (mLvAdapter != null) mLvAdapter.notifyDataSetChanged();
            } else {
                // The decoded text holds entries separated by semicolons, each with at least three
                // comma-separated fields passed to HistoryInfo in the order 0, 2, 1. For example,
                // "a,b,c;d,e,f" yields two beans built from (a,c,b) and (d,f,e).
                String[] splits = decode.split( ";" );
                for (String entry : splits) {
                    String[] info = entry.split( "," );
                    HistoryInfo bean = new HistoryInfo( info[0], info[2], info[1] );
                    mHistoryInfos.add( bean );
                }
                // The adapter is attached on the first non-empty response; later responses only
                // notify it, since it reads the same shared list.
                if (mLvAdapter == null) {
                    mLvAdapter = new HistoryListViewAdapter();
                    mLvHistoryInfo.setAdapter( mLvAdapter );
                } else {
                    mLvAdapter.notifyDataSetChanged();
                }
            }

            mPbLoading.setVisibility( View.GONE );
        }
    }

    /**
     * 请求错误
     */
    private class HistoryErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse( VolleyError volleyError) {
            // Leaves mHistoryInfos and any attached adapter unchanged; only the progress bar, the
            // toast and the empty-state layout change, and then the guard is released.
            mPbLoading.setVisibility( View.GONE );
            Toast.makeText( HistoryRecordActivity.this, "暂无历史数据", Toast.LENGTH_LONG ).show();
            mLlNoneHistory.setVisibility( View.VISIBLE );
            requesting = false;
        }
    }
}
