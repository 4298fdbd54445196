/*
 * Asks before leaving: exitbutton0 only closes this screen, while exitbutton1 closes it and then
 * calls exit on the main screen's static instance.
 */
package com.example.administrator.xgrq;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Describe: ask before leaving the app
 */
public class Exit extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);
    }

    public void exitbutton0(View view) {
        finish();
    }

    public void exitbutton1(View view) {
        finish();
        MainXGRQActivity.instance.exit();
    }
}
