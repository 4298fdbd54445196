/*
 * Shows the signed-in user's profile screen. onCreate wires the toolbar's up arrow, looks up the
 * icon, name, gender, phone and email views, and fills in only the username, which it reads from
 * the shared preferences behind UserModel. Tapping any of the five rows runs one shared listener
 * that shows the same toast, so no row opens an editor.
 */
package com.example.administrator.xgrq.mine.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.administrator.xgrq.R;
import com.example.administrator.xgrq.mine.models.UserModel;

/**
 * Describe: show user's personal details
 */
public class PersonalDetailsActivity extends AppCompatActivity {
    private static final String TAG = PersonalDetailsActivity.class.getSimpleName();


    private ImageView mIcon;
    private TextView mUsername;
    private TextView mGender;
    private TextView mPhoneNumber;
    private TextView mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_details);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran on the line above;
        // the up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mIcon = (ImageView) findViewById(R.id.iv_user_icon);
        mUsername = (TextView) findViewById(R.id.tv_user_name);
        mGender = (TextView) findViewById(R.id.tv_gender);
        mPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        mEmail = (TextView) findViewById(R.id.tv_email);

        findViewById(R.id.rl_user_icon).setOnClickListener(mClickListener);
        findViewById(R.id.rl_user_name).setOnClickListener(mClickListener);
        findViewById(R.id.rl_gender).setOnClickListener(mClickListener);
        findViewById(R.id.rl_phone_number).setOnClickListener(mClickListener);
        findViewById(R.id.rl_email).setOnClickListener(mClickListener);


        UserModel mModel = new UserModel(this);
        // The other text views keep their layout text; only the name is filled, from local
        // storage, with no network call.
        mUsername.setText(mModel.getUsername());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button, and the item is still passed on to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(PersonalDetailsActivity.this, "功能测试中，敬请期待", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Logs the Volley error message under TAG and shows a login-error toast.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(TAG, error.getMessage());
            Toast.makeText(PersonalDetailsActivity.this, "登录出错", Toast.LENGTH_SHORT).show();
        }
    };
}
