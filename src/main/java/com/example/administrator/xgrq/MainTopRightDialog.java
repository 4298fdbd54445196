/*
 * Small menu screen whose two buttons each open another screen, the code scanner or house binding,
 * and then close the menu.
 */
package com.example.administrator.xgrq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.administrator.xgrq.mine.app.BindingActivity;
import com.zxing.activity.CaptureActivity;

/**
 * Describe: the main screen's top-right menu
 */
public class MainTopRightDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_top_right_dialog);
        // A tap outside the menu's window closes it without choosing anything.
        setFinishOnTouchOutside(true);
    }

    public void scan(View view) {
        startActivity(new Intent(this, CaptureActivity.class));
        // Finishing after starting the next screen keeps the menu from coming back when the user
        // presses back.
        finish();
    }

    public void addHome(View view) {
        startActivity(new Intent(this, BindingActivity.class));
        finish();
    }
}
