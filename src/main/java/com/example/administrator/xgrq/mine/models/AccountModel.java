package com.example.administrator.xgrq.mine.models;

import android.content.Context;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe: send network request about Account data
 */
public class AccountModel implements IAccountModel {
    private IUserModel mUserModel;
    /**
     * One request queue per AccountModel instance, created in the constructor and shared by all
     * five calls.
     */
    private RequestQueue mQueue;

    public AccountModel(Context context) {
        mUserModel = new UserModel(context);
        mQueue = Volley.newRequestQueue(context);
    }

    @Override
    public void login(final String userId, final String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest sq = new StringRequest(Request.Method.POST, "http://" + mUserModel.getIp() + LOGIN_URL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the request body, not when login is called,
                // which is why the arguments are captured as final.
                Map<String, String> hashMap = new HashMap<>();
                try {
                    hashMap.put("userCode", new String(Base64.encode(userId.getBytes(), 0, userId.getBytes().length, Base64.DEFAULT), "UTF-8"));
                    hashMap.put("password", new String(Base64.encode(password.getBytes(), 0, password.getBytes().length, Base64.DEFAULT), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    hashMap = null;
                }
                return hashMap;
            }
        };

        // The timeout is 50000 ms with one retry. With the default backoff multiplier of 1 the
        // retry's timeout doubles, so the first attempt waits 50 s and the retry 100 s.
        sq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(sq);
    }

    @Override
    public void register(final String userId, final String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest sq = new StringRequest(Request.Method.POST, "http://" + mUserModel.getIp() + REGISTER_URL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                try {
                    hashMap.put("userCode", new String(Base64.encode(userId.getBytes(), 0, userId.getBytes().length, Base64.DEFAULT), "UTF-8"));
                    // Registration sends the password under "pwd", while login uses "password".
                    hashMap.put("pwd", new String(Base64.encode(password.getBytes(), 0, password.getBytes().length, Base64.DEFAULT), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    hashMap = null;
                }
                return hashMap;
            }
        };
        sq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(sq);
    }

    @Override
    public void binding(final String userId, final String accountNum, final String name, final String pid, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest sq = new StringRequest(Request.Method.POST, "http://" + mUserModel.getIp() + BINDING_URL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                try {
                    // houseNum carries the accountNum argument and idCard carries the pid
                    // argument; all four fields are encoded the same way.
                    hashMap.put("userCode", new String(Base64.encode(userId.getBytes(), 0, userId.getBytes().length, Base64.DEFAULT), "UTF-8"));
                    hashMap.put("houseNum", new String(Base64.encode(accountNum.getBytes(), 0, accountNum.getBytes().length, Base64.DEFAULT), "UTF-8"));
                    hashMap.put("name", new String(Base64.encode(name.getBytes(), 0, name.getBytes().length, Base64.DEFAULT), "UTF-8"));
                    hashMap.put("idCard", new String(Base64.encode(pid.getBytes(), 0, pid.getBytes().length, Base64.DEFAULT), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    hashMap = null;
                }
                return hashMap;
            }
        };
        sq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(sq);
    }

    @Override
    public void upload(final String userId, final String accountNum, final String meter,final byte[] imageByte,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest sq = new StringRequest(Request.Method.POST, "http://" + mUserModel.getIp() + UPLOAD_URL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                try {
                    hashMap.put("userCode", new String(Base64.encode(userId.getBytes(), 0, userId.getBytes().length, Base64.DEFAULT), "UTF-8"));
                    hashMap.put("houseNum", new String(Base64.encode(accountNum.getBytes(), 0, accountNum.getBytes().length, Base64.DEFAULT), "UTF-8"));
                    hashMap.put("number", new String(Base64.encode(meter.getBytes(), 0, meter.getBytes().length, Base64.DEFAULT), "UTF-8"));
                    // The raw image bytes are Base64-encoded as they are; for a photo this string
                    // makes up nearly all of the form body.
                    hashMap.put("image", new String(Base64.encode(imageByte, 0, imageByte.length, Base64.DEFAULT), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    hashMap = null;
                }
                return hashMap;
            }
        };
        sq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(sq);
    }

    @Override
    public void getPersonalDetails(final String userId,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Posts to PERSONAL_DETAILS_URL, which has no action suffix. No retry policy is set here,
        // so Volley's default timeout and retries apply.
        StringRequest sq = new StringRequest(Request.Method.POST, "http://" + mUserModel.getIp() + PERSONAL_DETAILS_URL, listener, errorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                try {
                    hashMap.put("userCode", new String(Base64.encode(userId.getBytes(), 0, userId.getBytes().length, Base64.DEFAULT), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    hashMap = null;
                }
                return hashMap;
            }
        };
        mQueue.add(sq);
    }
}
