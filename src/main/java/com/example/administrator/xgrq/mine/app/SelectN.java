/*
 * Lets the user pick a house account number from a list fetched from the server and saves the
 * choice as the current account. onCreate starts a Volley POST carrying the Base64-encoded
 * username, builds the list adapter and shows the stored account in the label. The response
 * listener decodes the Base64 body, parses it with getdata and refreshes the adapter. Tapping a
 * row rewrites the label, and the OK button parses the number back out of the label, stores it
 * through UserModel and finishes with RESULT_OK; the label text is the only state linking
 * selection and confirmation.
 */
package com.example.administrator.xgrq.mine.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.xgrq.R;
import com.example.administrator.xgrq.mine.adapter.MyAdapter;
import com.example.administrator.xgrq.mine.models.AccountModel;
import com.example.administrator.xgrq.mine.models.IUserModel;
import com.example.administrator.xgrq.mine.models.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectN extends Activity{
    ListView listview = null;
    UserModel user = null;
    ArrayList<Map<String, String>> list = null;
    MyAdapter ma = null;
    Button btn_ok;
    TextView tv;
    /**
     * Holds the decoded response body, and getdata reads it, so it must be set before getdata
     * runs.
     */
    String result = null;
    private List<Map<String, String>> data;
    AccountModel accountModel = null;
    IUserModel mIUserModel = null;
    protected Context mContext;
    protected RequestQueue mRequestQueue;
    protected StringRequest mStringRequest;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_n);


        btn_ok = (Button) this.findViewById(R.id.btn_ok);
        tv = (TextView) this.findViewById(R.id.text_selectN);
        listview = (ListView) this.findViewById(R.id.list_selectN);
        list = new ArrayList<>();
        user = new UserModel(this);
        // The request starts before ma exists. This works because Volley delivers the response on
        // the main thread only after onCreate returns, and by then ma is set.
        volley_post();

        ma = new MyAdapter(this, list);
        listview.setAdapter(ma);
        try{
            String temp;
            // An empty stored account shows the prompt label, which the OK button rejects. A key
            // that was never written yields UserModel's default instead, which is shown after the
            // prefix.
            if(user.getCurAccountNum().equals(""))  temp =  "选择户号";
            else temp = "当前户号：" + user.getCurAccountNum() ;
            tv.setText(temp);
        }catch (Exception e){

        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list is the field that the response handler replaces, so positions match the
                // rows the adapter shows after refreshData.
                tv.setText("当前户号:"+list.get(position).get("title"));
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(),"请选择相应户号", Toast.LENGTH_SHORT).show();
                }
                else if(tv.getText().toString().equals("选择户号"))
                {
                    Toast.makeText(getApplicationContext(),"请选择相应户号", Toast.LENGTH_SHORT).show();
                }
                else {
                    // the label may use either an ASCII or a full-width colon
                    user.setCurAccountNum(tv.getText().toString().split("[:：]")[1]);
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // mRequestQueue is created in volley_post during onCreate, so it is non-null here;
        // stopping it halts dispatch of pending requests.
        mRequestQueue.stop();
        super.onDestroy();
    }

    public ArrayList<Map<String, String>> getdata()
    {
        // entries are separated by ';', each entry is "name,title"
       String[] all = result.split(";");
        String[] title = new String[all.length];
        String[] name = new String[all.length];
        for(int i=0; i<all.length; ++i)
        {
            title[i]= all[i].split(",")[1];
            name[i]= all[i].split(",")[0];
        }
        Log.e("length",all.length+";"+title.length+";"+name.length);
        ArrayList<Map<String, String>> data = new ArrayList<>();
        for (int i = 0; i < title.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("title", title[i]);
            map.put("name", name[i]);

            data.add(map);
        }
        return data;
    }

    /**
     * volley 框架实现异步请求
     */
    private void volley_post() {
        mIUserModel = new UserModel(this);
        String ip = mIUserModel.getIp();

        String url = "http://"+ip+"/XGRQ/service/serviceAction!getHouseInfoByUserCode.htm";
        mContext = this;


        mRequestQueue = Volley.newRequestQueue(mContext);


        mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The body is Base64 text, so it is decoded to bytes and read as UTF-8 before
                    // parsing.
                    result = new String(Base64.decode(response.getBytes(), 0,response.getBytes().length, Base64.DEFAULT), "UTF-8");
                    Log.e("result", result);
                    list = null;
                    list = getdata();
                    // Any exception from decoding, parsing or refreshing lands in the catch below,
                    // which shows the no-data toast instead of crashing.
                    ma.refreshData(list, list.size());
                    ma.notifyDataSetChanged();

                }catch(Exception e){
                    Toast.makeText(getApplicationContext(),"当前没有数据", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("result", "2");
                Toast.makeText(getApplicationContext(), "失败:" + error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected HashMap<String, String> getParams()
                    throws AuthFailureError {
                HashMap<String, String> params;
                String userCode;
                try {
                    userCode = user.getUsername();
                    params = new HashMap<>();
                    // The username is Base64-encoded with DEFAULT flags, which end the text with a
                    // newline, and is sent as the userCode form field.
                    params.put("userCode", new String(Base64.encode(userCode.getBytes(), 0, userCode.getBytes().length, Base64.DEFAULT), "UTF-8"));
                    Log.e("userCode",userCode);

                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure a null map is returned, so Volley sends the POST without a form
                    // body.
                    params = null;
                }
                return params;
            }
        };

        mRequestQueue.add(mStringRequest);

    }


}
