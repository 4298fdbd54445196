package com.example.administrator.xgrq.mine.models;

import com.android.volley.Response;

/**
 * Describe: send network request about Account data
 */
public interface IAccountModel {
    String BASE_URL = "/XGRQ/service/serviceAction";
    String LOGIN_URL = "/XGRQ/service/serviceAction!login.htm";
    String REGISTER_URL = "/XGRQ/service/serviceAction!register.htm";
    String BINDING_URL = "/XGRQ/service/serviceAction!bindingInfo.htm";
    String UPLOAD_URL = "/XGRQ/service/serviceAction!uploadImg.htm";
    /**
     * Same value as BASE_URL, with no action suffix after it.
     */
    String PERSONAL_DETAILS_URL = "/XGRQ/service/serviceAction";

    void login(final String userId,final String password,Response.Listener<String> listener, Response.ErrorListener errorListener);

    void register(final String userId,final String password,Response.Listener<String> listener, Response.ErrorListener errorListener);

    void binding(final String userId,final String accountNum,final String name,final String pid,
                 Response.Listener<String> listener, Response.ErrorListener errorListener);

    void upload(final String userId, final String accountNum, final String meter,final byte[] imageByte,
                Response.Listener<String> listener, Response.ErrorListener errorListener);

    void getPersonalDetails(final String userId,Response.Listener<String> listener, Response.ErrorListener errorListener);
}
