/*
 * Stand-in for the camera code scanner's CaptureActivity. The scanner drives a
 * device camera, which this host does not have: the stand-in opens, says so and
 * returns RESULT_CANCELED to its caller.
 */
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "没有可用的摄像头", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
