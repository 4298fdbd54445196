/*
 * Shows the login screen and fills in the saved username, plus the saved password when remembering
 * is on. The login button stores the entries in the user model and sends them through
 * AccountModel.login with this screen's listeners. A Base64 reply starting with success opens
 * MainXGRQActivity and closes this screen, and the other known replies become toasts. A long press
 * on the image view opens a dialog that edits the server IP held by the user model.
 */
package com.example.administrator.xgrq.mine.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.administrator.xgrq.MainXGRQActivity;
import com.example.administrator.xgrq.R;
import com.example.administrator.xgrq.mine.models.AccountModel;
import com.example.administrator.xgrq.mine.models.IUserModel;
import com.example.administrator.xgrq.mine.models.UserModel;

import java.io.UnsupportedEncodingException;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Holds the username, password, remember flag and server IP read and written by init, login
     * and the IP dialog.
     */
    private IUserModel mUserModel;
    private EditText mUserId, mPassword;
    private CheckBox mRemPass;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            switch (v.getId()) {
                case R.id.iv_clear_name:
                    mUserId.setText( "" );
                    break;
                case R.id.iv_clear_password:
                    mPassword.setText( "" );
                    break;
                case R.id.tv_forget_password:
                    Toast.makeText( LoginActivity.this, "功能测试中，敬请期待", Toast.LENGTH_SHORT ).show();
                    break;
                case R.id.btn_register:
                    startActivity( new Intent( LoginActivity.this, RegisterActivity.class ) );
                    break;
                case R.id.btn_login:
                    login();
                    break;
            }
        }
    };

    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick( View v) {
            // Builds a new dialog on each long press, filled in with the current IP; the button
            // writes the raw text back without checking its form.
            final AlertDialog dialog = new AlertDialog.Builder( LoginActivity.this ).create();
            View view = getLayoutInflater().inflate( R.layout.edit_ip_layout, null );
            final EditText et = (EditText) view.findViewById( R.id.et_ip );
            et.setText( mUserModel.getIp() );

            Button btn = (Button) view.findViewById( R.id.btn_change_ip );
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    mUserModel.setIp( et.getText().toString() );
                    dialog.hide();
                }
            } );

            dialog.setView( view );
            dialog.show();
            // Returns false, so the long press is not reported as consumed.
            return false;
        }
    };

    private Response.Listener<String> mListener = new Response.Listener<String>() {
        @Override
        public void onResponse( String s) {
            Log.i( TAG, s );
            try {
                // Success is tested as a case-sensitive prefix, so extra text after "success"
                // still counts. "fail" and "unexist" must match as whole strings, ignoring case,
                // and any other reply shows no message.
                String res = new String( Base64.decode( s.getBytes(), 0, s.getBytes().length, Base64.DEFAULT ), "UTF-8" );
                if (res.startsWith( "success" )) {
                    Toast.makeText( LoginActivity.this, "登录成功", Toast.LENGTH_SHORT ).show();
                    // Finishing after starting the main screen keeps the back key from returning
                    // to login.
                    startActivity( new Intent( LoginActivity.this, MainXGRQActivity.class ) );
                    finish();
                } else if (res.equalsIgnoreCase( "fail" )) {
                    Toast.makeText( LoginActivity.this, "账号或密码不正确", Toast.LENGTH_SHORT ).show();
                } else if (res.equalsIgnoreCase( "unexist" )) {
                    Toast.makeText( LoginActivity.this, "账号不存在", Toast.LENGTH_SHORT ).show();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse( VolleyError volleyError) {
            Log.i( TAG, String.valueOf( volleyError.getMessage() ) );
            Toast.makeText( LoginActivity.this, "登录出错", Toast.LENGTH_SHORT ).show();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_login );

        mUserModel = new UserModel( this );

        mUserId = (EditText) findViewById( R.id.et_user_id );
        mPassword = (EditText) findViewById( R.id.et_password );
        mRemPass = (CheckBox) findViewById( R.id.cb_remember_password );

        init();

        findViewById( R.id.iv ).setOnLongClickListener( mLongClickListener );
        findViewById( R.id.tv_forget_password ).setOnClickListener( mClickListener );
        findViewById( R.id.btn_login ).setOnClickListener( mClickListener );
        findViewById( R.id.btn_register ).setOnClickListener( mClickListener );
        findViewById( R.id.iv_clear_name ).setOnClickListener( mClickListener );
        findViewById( R.id.iv_clear_password ).setOnClickListener( mClickListener );
    }

    public void init() {
        // The username is always restored; the password is restored only when the remember flag is
        // set.
        mUserId.setText( mUserModel.getUsername() );
        mRemPass.setChecked( mUserModel.getRmbPsw() );
        if (mUserModel.getRmbPsw()) {
            mPassword.setText( mUserModel.getPassword() );
        }
    }

    public void login() {
        String userName = mUserId.getText().toString();
        String password = mPassword.getText().toString();

        // Both fields are required; if either is empty, nothing is saved or sent.
        if (userName.isEmpty() || password.isEmpty()) {
            Toast.makeText( this, "用户名或密码不能为空", Toast.LENGTH_SHORT ).show();
        } else {
            // Saved before the request is sent, so the username and flag persist even if the login
            // fails.
            mUserModel.setUsername( userName );
            mUserModel.setRmbPsw( mRemPass.isChecked() );
            // An unchecked box leaves any earlier stored password in place, but init will not show
            // it because the flag is now false.
            if (mRemPass.isChecked()) {
                mUserModel.setPassword( password );
            }

            AccountModel accountModel = new AccountModel( this );
            accountModel.login( userName, password, mListener, mErrorListener );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        // Inflates no menu here; returning true still lets the options menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();
        // This item opens the same registration screen as the register button.
        if (id == R.id.action_register) {
            startActivity( new Intent( this, RegisterActivity.class ) );
        }
        return super.onOptionsItemSelected( item );
    }


}
