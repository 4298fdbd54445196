/*
 * Binds a gas account number to the logged-in user. The form collects the account number, a name
 * and an identity card number and checks them locally. It then passes them, with the stored
 * username and this screen's Volley listeners, to AccountModel.binding. The reply is Base64 text
 * naming the outcome, shown as a toast, and only a success closes the screen; clear icons empty
 * their field.
 */
package com.example.administrator.xgrq.mine.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.administrator.xgrq.R;
import com.example.administrator.xgrq.mine.models.AccountModel;
import com.example.administrator.xgrq.mine.models.UserModel;

import java.io.UnsupportedEncodingException;

public class BindingActivity extends AppCompatActivity {

    private static final String TAG = BindingActivity.class.getSimpleName();

    private EditText mAccountNumber, mName, mPid;

    /**
     * One listener serves the binding button and the three clear icons, choosing the action by
     * view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            switch (v.getId()) {
                case R.id.iv_clear_account:
                    mAccountNumber.setText( "" );
                    break;
                case R.id.iv_clear_name:
                    mName.setText( "" );
                    break;
                case R.id.iv_clear_pid:
                    mPid.setText( "" );
                    break;
                case R.id.btn_binding:
                    binding();
                    break;
            }
        }
    };

    private Response.Listener<String> mListener = new Response.Listener<String>() {
        @Override
        public void onResponse( String s) {
            Log.i( TAG, s );
            try {
                // Decodes the Base64 body as UTF-8, then compares it, ignoring case, with the
                // three known outcomes; any other text shows no message.
                String res = new String( Base64.decode( s.getBytes(), 0, s.getBytes().length, Base64.DEFAULT ), "UTF-8" );
                if (res.equalsIgnoreCase( "success" )) {
                    Toast.makeText( BindingActivity.this, "绑定成功", Toast.LENGTH_SHORT ).show();
                    // Leaves the screen only after a successful binding, so after a failure the
                    // entries stay for correction.
                    onBackPressed();
                } else if (res.equalsIgnoreCase( "fail" )) {
                    Toast.makeText( BindingActivity.this, "绑定失败", Toast.LENGTH_SHORT ).show();
                } else if (res.equalsIgnoreCase( "exist" )) {
                    Toast.makeText( BindingActivity.this, "户号已存在", Toast.LENGTH_SHORT ).show();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse( VolleyError volleyError) {
            // String.valueOf turns a missing error message into the text "null" before logging.
            Log.i( TAG, String.valueOf( volleyError.getMessage() ) );
            Toast.makeText( BindingActivity.this, "绑定出错", Toast.LENGTH_SHORT ).show();
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_binding );

        setSupportActionBar( (Toolbar) findViewById( R.id.toolbar ) );
        // Shows the toolbar's up arrow, which arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        mAccountNumber = (EditText) findViewById( R.id.et_account_number );
        mName = (EditText) findViewById( R.id.et_name );
        mPid = (EditText) findViewById( R.id.et_pid );

        findViewById( R.id.btn_binding ).setOnClickListener( mClickListener );
        findViewById( R.id.iv_clear_account ).setOnClickListener( mClickListener );
        findViewById( R.id.iv_clear_name ).setOnClickListener( mClickListener );
        findViewById( R.id.iv_clear_pid ).setOnClickListener( mClickListener );

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // The up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected( item );
    }

    public void binding() {
        // The single & runs all three checks even after one fails, so every invalid field shows
        // its error. Each failing check requests focus, so focus ends on the last failing field in
        // the order pid, name, account.
        if (checkPid() & checkName() & checkAccount()) {
            AccountModel accountModel = new AccountModel( this );
            UserModel userModel = new UserModel( this );
            accountModel.binding( userModel.getUsername(), mAccountNumber.getText().toString(),
                    mName.getText().toString(), mPid.getText().toString(), mListener, mErrorListener );
        }
    }

    public boolean checkAccount() {
        boolean flag = true;
        String account = mAccountNumber.getText().toString();
        if (account.isEmpty()) {
            mAccountNumber.setError( "户号不能为空" );
            mAccountNumber.requestFocus();
            flag = false;
        }
        return flag;
    }

    public boolean checkName() {
        boolean flag = true;
        String name = mName.getText().toString();
        if (name.isEmpty()) {
            mName.setError( "名字不能为空" );
            mName.requestFocus();
            flag = false;
        }
        return flag;
    }

    public boolean checkPid() {
        boolean flag = true;
        String pid = mPid.getText().toString();
        // Accepts exactly 15 digits, or 17 digits followed by a digit or an uppercase X. For
        // example, 12345678901234567X passes, while the same text with a lowercase x fails, and so
        // does a run of 16 digits.
        if (!pid.matches( "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)" )) {
            mPid.setError( "身份证号格式错误" );
            mPid.requestFocus();
            flag = false;
        }
        return flag;
    }
}
