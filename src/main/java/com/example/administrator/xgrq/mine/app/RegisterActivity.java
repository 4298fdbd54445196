/*
 * Registration screen: a tap on the register button reads the user id and password, refuses empty
 * ones with a toast, and otherwise hands both to AccountModel with two listeners. The server's
 * answer arrives at mListener, which Base64-decodes it, shows the matching toast and finishes the
 * screen only on success. Network errors reach mErrorListener instead.
 */
package com.example.administrator.xgrq.mine.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.administrator.xgrq.R;
import com.example.administrator.xgrq.mine.models.AccountModel;

import java.io.UnsupportedEncodingException;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    private EditText mUserId, mPassword;

    /**
     * Decodes the Base64 body as UTF-8 text and compares it ignoring case; an answer other than
     * the three known words shows nothing.
     */
    private Response.Listener<String> mListener = new Response.Listener<String>() {
        @Override
        public void onResponse( String s) {
            Log.i( TAG, s );
            try {
                // UTF-8 is always supported, so the catch below only satisfies the checked
                // exception of this String constructor.
                String res = new String( Base64.decode( s.getBytes(), 0, s.getBytes().length, Base64.DEFAULT ), "UTF-8" );
                if (res.equalsIgnoreCase( "success" )) {
                    Toast.makeText( RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT ).show();
                    // Only success closes the screen; on exist or fail the fields stay filled for
                    // another try.
                    finish();
                } else if (res.equalsIgnoreCase( "exist" )) {
                    Toast.makeText( RegisterActivity.this, "账号已存在", Toast.LENGTH_SHORT ).show();
                } else if (res.equalsIgnoreCase( "fail" )) {
                    Toast.makeText( RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT ).show();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse( VolleyError volleyError) {
            // String.valueOf logs a null message as the text "null" instead of passing null to the
            // log.
            Log.i( TAG, String.valueOf( volleyError.getMessage() ) );
            Toast.makeText( RegisterActivity.this, "注册出错", Toast.LENGTH_SHORT ).show();
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_register );

        mUserId = (EditText) findViewById( R.id.et_user_id );
        mPassword = (EditText) findViewById( R.id.et_password );

        findViewById( R.id.btn_register ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                register();
            }
        } );
    }

    public void register() {
        String userName = mUserId.getText().toString();
        String password = mPassword.getText().toString();

        // Only emptiness is checked, so input made only of spaces counts as filled.
        if (userName.isEmpty() || password.isEmpty()) {
            Toast.makeText( this, "用户名或密码不能为空", Toast.LENGTH_SHORT ).show();
        } else {
            AccountModel accountModel = new AccountModel( this );
            accountModel.register( userName, password, mListener, mErrorListener );
        }
    }
}
