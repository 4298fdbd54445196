/*
 * Hosts the app's main screen: a four-page tab pager whose first page carries an endlessly cycling
 * banner, and whose third page lets the user dial an eight-digit meter reading, attach a photo and
 * upload it. onCreate first finds the views, then fills the banner arrays, then attaches
 * listeners, and starts the banner last, because the banner needs both the arrays and the views.
 * Selecting the third tab, or returning from account selection, fetches the latest reading over
 * HTTP with Volley. That reply is Base64-decoded into the last-reading text and the wheels are
 * spun to it. An upload reads the wheels back into a string, checks it against that last reading,
 * and hands it with a JPEG of the photo to the account model; a success reply triggers a fresh
 * fetch.
 */
package com.example.administrator.xgrq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.xgrq.activity.HistoryRecordActivity;
import com.example.administrator.xgrq.mine.app.BindingActivity;
import com.example.administrator.xgrq.mine.app.PersonalDetailsActivity;
import com.example.administrator.xgrq.mine.app.SelectN;
import com.example.administrator.xgrq.mine.models.AccountModel;
import com.example.administrator.xgrq.mine.models.IUserModel;
import com.example.administrator.xgrq.mine.models.UserModel;
import com.example.administrator.xgrq.utils.ImageHelper;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

/**
 * Serves as the click listener for the scan button and for the history and add-home links; the tab
 * headers and the tab pager use the inner listener classes instead.
 */
public class MainXGRQActivity extends ActionBarActivity implements View.OnClickListener{

    private static final String TAG = "MainXGRQActivity";
    // 轮播条目图片数组
    private int[] imageIds;
    // 轮播条目描述文本数组
    private String[] imageDescs;
    // 显示轮播条目的图片数组
    private List<ImageView> imageList;
    private LinearLayout ll_point;// 点的容器
    // 轮播条目描述的文本
    private TextView iv_desc;
    /**
     * Index, 0 to 3, of the banner dot that is currently enabled; it starts at 0 because the
     * banner's start page maps to image 0.
     */
    private int lastPosition = 0;// 上一个位置
    /**
     * Checked on each handler tick; while it is true the handler reschedules itself, so the banner
     * keeps advancing.
     */
    private boolean isRunning = true;// 标记是否自动切换
    private LayoutInflater inflater;
    private View layout;

    protected Context mContext;
    private AdvPagerAdapter aPagerAdapter;

    private Button mBtnScan;
    private TextView mTvSearch;
    private TextView mTvAlive;
    private TextView mTvReading;
    private TextView mTvMine;
    private TextView mTvHistory;
    private TextView mTvAddHome;
    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mImage3;
    private ImageView mImage4;
    private ScrollView mSvRoot;

    private PopupWindow menuWindow;  //弹出窗口
    private LinearLayout mCloseBtn;
    private LinearLayout mClose;
    private int currIndex = 0;//当前页卡编号

    private ViewPager mTabPager; //页卡内容
    private View mTab1;
    private View mTab2;
    private View mTab3;
    private View mTab4;
    private ViewPager vp;   // 轮播条目的ViewPager对象

    private boolean menu_display = false;

    protected StringRequest mStringRequest;
    protected RequestQueue mRequestQueue;

    private TextView mHouseNumber;
    AccountModel accountModel = null;
    private TextView mLastMeter;
    private IUserModel mUserModel;
    /**
     * Reading taken from the wheels, kept in the same form getAllCode returns: five digits, a dot,
     * three digits.
     */
    private String meter = "00000.000";

    /**
     * Filled in the order initWheel is called, so index 0 is the leftmost, most significant digit
     * and index 7 the last decimal place; setMeter and getAllCode both rely on that order.
     */
    private ArrayList<WheelView> mWheelList = new ArrayList<>();

    private ImageView mImage;
    private Button mUploadBtn;
    /**
     * Latest meter photo; it stays null until a capture returns, and while null, uploads send an
     * empty byte array and the preview dialog shows the default image.
     */
    private Bitmap image = null;
    /**
     * Directory and file the camera is told to write into; onActivityResult reads the picture back
     * from the same path.
     */
    private static String photoPath = "/sdcard/AnBo/";
    private static String photoName = photoPath + "xgrq.jpg";

    /**
     * Request code for the camera intent, distinct from 0, used for the barcode scanner, and 101,
     * used for account selection.
     */
    private static final int PHOTO_CAPTURE = 17;

    /**
     * Initial target inside external storage; takePhoto replaces it with the file under photoPath
     * before each capture.
     */
    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));

    /**
     * Assigned the activity each time onCreate runs, which exposes it to code outside this class
     * through a static field.
     */
    public static MainXGRQActivity instance = null;

    /**
     * initView finds every view that setListener and showAdvPager touch, and initData fills the
     * arrays showAdvPager iterates, so the banner is started last.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_xgrq);
        accountModel = new AccountModel(this);
        mUserModel = new UserModel(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        instance = this;
        initView();
        initData();
        setListener();
        //开启消息处理器，相隔两秒执行一次
        showAdvPager();
    }

    /**
     * Banner timer: each message advances the banner one page and posts the next message two
     * seconds later. A single initial post keeps it running until isRunning is false or onDestroy
     * removes the pending message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isRunning) {
                vp.setCurrentItem(vp.getCurrentItem() + 1);
                handler.sendEmptyMessageDelayed(0, 2000);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Builds one ImageView per banner image plus a matching dot in ll_point. It then attaches the
     * wrap-around adapter, selects the first dot and caption, and posts the first timer message.
     */
    private void showAdvPager() {
        // 初始化轮播条目数据
        imageList = new ArrayList<ImageView>();

        ImageView iv;
        ImageView point;
        for (int id : imageIds) {
            iv = new ImageView(this);
            iv.setBackgroundResource(id);
            imageList.add(iv);

            // 为每一个轮播的条目对应创建一个点
            point = new ImageView(this);
            point.setBackgroundResource(R.drawable.selector_point_bg);
            // Dots start disabled; the enabled state, drawn through the selector background, marks
            // the current page.
            point.setEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 5;
            point.setLayoutParams(params);
            ll_point.addView(point);

        }

        // 创建轮播条目适配器
        aPagerAdapter = new AdvPagerAdapter();
        // The pager is then moved to the middle of its huge range so the user can swipe both ways.
        // With four images, Integer.MAX_VALUE / 2 is 1073741823 and its remainder by 4 is 3,
        // giving start page 1073741820, which maps to image 0. The page listener maps each page
        // back with the remainder, disables the dot at lastPosition, enables the new one and swaps
        // the caption.
        vp.setAdapter(aPagerAdapter);
        // 设置到中间某个位置
        vp.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % imageIds.length);

        // 设置第一个点对应的默认选中的点
        ll_point.getChildAt(vp.getCurrentItem() % imageIds.length).setEnabled(true);
        // 设置第一个条目对应的描述文本
        iv_desc.setText(imageDescs[0]);

        // 设置监听页面改变的监听器
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // 当页面被选中的时候回调的方法
            @Override
            public void onPageSelected(int position) {
                // 使用取余的方式来得到真实的条目位置
                position = position % imageIds.length;

                // 把上一个点设置为false
                ll_point.getChildAt(lastPosition).setEnabled(false);

                // 把同步点设置为true
                ll_point.getChildAt(position).setEnabled(true);

                // 设置描述文本
                iv_desc.setText(imageDescs[position]);
                // 重新赋值给lastPosition
                lastPosition = position;
            }

            // 当页面滑动的时候回调的方法
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // 当页面滚动状态发生改变的时候回调的方法
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // This one initial post starts the self-rescheduling handler loop.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Supplies the four banner drawables and their captions; both arrays are indexed by the same
     * position, so they must keep the same length and order.
     */
    private void initData() {
        // 初始化图片id数组
        imageIds = new int[]{R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d};

        imageDescs = new String[]{"兴光燃气营业厅", "认清燃气灶", "使用合格的热水器", "兴光进社区"};
    }

    /**
     * Needs initView to have run first, since every view it touches is found there; each tab
     * header is bound to its page index, 0 to 3.
     */
    private void setListener(){
        mTvHistory.setOnClickListener(this);
        mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());  //页面变化时的监听器
        mTab1.setOnClickListener(new MyOnClickListener(0));
        mTab2.setOnClickListener(new MyOnClickListener(1));
        mTab3.setOnClickListener(new MyOnClickListener(2));
        mTab4.setOnClickListener(new MyOnClickListener(3));
        mTvAddHome.setOnClickListener(this);
    }

    /**
     * Looks up the tab strip, inflates the four tab pages and hands them to the pager. It then
     * finds the controls inside those pages: the history and add-home links and the banner on page
     * one, and the meter reader on page three.
     */
    private void initView() {
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mTvAlive = (TextView) findViewById(R.id.tv_alive);
        mTvReading = (TextView) findViewById(R.id.tv_reading);
        mTvMine = (TextView) findViewById(R.id.tv_mine);

        mTab1 = findViewById(R.id.ll_tab1);
        mTab2 = findViewById(R.id.ll_tab2);
        mTab3 = findViewById(R.id.ll_tab3);
        mTab4 = findViewById(R.id.ll_tab4);
        mTabPager = (ViewPager) findViewById(R.id.tabpager);

        mImage1 = (ImageView) findViewById(R.id.img_search);
        mImage2 = (ImageView) findViewById(R.id.img_alive);
        mImage3 = (ImageView) findViewById(R.id.img_reading);
        mImage4 = (ImageView) findViewById(R.id.img_mine);
        // Tab 0 is shown first, so its icon and label start highlighted to match currIndex 0.
        mImage1.setImageDrawable(getResources().getDrawable(R.drawable.search_find));
        mTvSearch.setTextColor(getResources().getColor(R.color.colorPrimary));

        //定义一个LayoutInflater
        LayoutInflater mLi = LayoutInflater.from(this);

        //分别填充四个布局
        View view1 = mLi.inflate(R.layout.table1_layout, null);
        View view2 = mLi.inflate(R.layout.table2_layout, null);
        View view3 = mLi.inflate(R.layout.table_phtot_layout, null);
        View view4 = mLi.inflate(R.layout.table_setting_layout, null);

        //每个页面的view数据
        ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        // Searched in view1 rather than in the activity layout, because the page layouts are
        // inflated separately and only reach the window through the pager.
        mTvHistory = (TextView) view1.findViewById(R.id.tv_table_history);
        mTvAddHome = (TextView) view1.findViewById(R.id.tv_add_home);

        // 填充ViewPager的数据适配器
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(views);
        mTabPager.setAdapter(tabPagerAdapter);

        mBtnScan = (Button) findViewById(R.id.btn_scan);
        mBtnScan.setOnClickListener(this);

        vp = (ViewPager) view1.findViewById(R.id.vp);
        iv_desc = (TextView) view1.findViewById(R.id.iv_desc);
        ll_point = (LinearLayout) view1.findViewById(R.id.ll_point);

        mHouseNumber = (TextView) view3.findViewById(R.id.tv_house_number);
        mLastMeter = (TextView) view3.findViewById(R.id.tv_last);

        mUploadBtn = (Button) view3.findViewById(R.id.btn_upload);
        mImage = (ImageView) view3.findViewById(R.id.imageView);
        mSvRoot = (ScrollView) view3.findViewById(R.id.sv_root);

        // Call order fixes each wheel's place in mWheelList: passw_1 becomes index 0, the leftmost
        // digit, and passw_8 becomes index 7.
        initWheel(view3, R.id.passw_1);
        initWheel(view3, R.id.passw_2);
        initWheel(view3, R.id.passw_3);
        initWheel(view3, R.id.passw_4);
        initWheel(view3, R.id.passw_5);
        initWheel(view3, R.id.passw_6);
        initWheel(view3, R.id.passw_7);
        initWheel(view3, R.id.passw_8);

        // Runs after mImage and mUploadBtn have been found, since it attaches listeners to both.
        initMeter();
    }

    /**
     * The back key opens the Exit activity and consumes the event, so this activity is not
     * finished directly; other keys keep default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, Exit.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending message 0 ends the banner loop, which would otherwise keep rescheduling
        // itself. The request queue exists only after getLastData has run, hence the null check.
        handler.removeMessages(0);
        if (mRequestQueue != null) mRequestQueue.stop();
        super.onDestroy();
    }

    public void btn_mainright(View view) {
        Intent intent = new Intent(this, MainTopRightDialog.class);
        startActivity(intent);
    }

    public void exit_settings(View view) {
        Intent intent = new Intent(this, ExitFromSettings.class);
        startActivity(intent);
    }

    /**
     * Creates photoPath when it is absent and points the camera's EXTRA_OUTPUT at photoName, so
     * the full-size picture lands in that file; onActivityResult then loads it under
     * PHOTO_CAPTURE.
     */
    public void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(photoPath);
        if (!file.exists()) file.mkdir();
        File photo = new File(photoName);
        imageUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, PHOTO_CAPTURE);
    }

    public void btn_selectN(View view) {
        Intent intent = new Intent(this, SelectN.class);
        startActivity(intent);
    }

    public void btn_persongal(View view) {
        Intent intent = new Intent(this, PersonalDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The scanner is started for a result with request code 0, while history and binding are
        // plain starts.
        switch (view.getId()) {
            case R.id.btn_scan:
                Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 0);
                break;
            case R.id.tv_table_history:
                Intent intentHistory = new Intent(this, HistoryRecordActivity.class);
                startActivity(intentHistory);
                break;
            case R.id.tv_add_home:
                Intent intentBinding = new Intent(this, BindingActivity.class);
                startActivity(intentBinding);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the code getLastData uses when it sends the user to pick an account; on success
        // the chosen account is shown and its last reading fetched, while a cancelled pick changes
        // nothing.
        if ((resultCode == RESULT_OK) && (requestCode == 101)) {
            mHouseNumber.setText(mUserModel.getCurAccountNum());
            getLastData();
        } else if ((resultCode == RESULT_OK) && (requestCode == PHOTO_CAPTURE)) {
            setMeterImage(ImageHelper.getImageFromStore(photoName));
        }
    }

    /**
     * Sends the user to the home screen, then kills this process; System.exit is reached only if
     * killProcess has not already ended it.
     */
    public void exit() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Wires the meter page. A long press takes a photo, and a tap shows the current photo, or a
     * default image, in a dialog that closes when the picture is tapped. The upload button
     * validates the reading and sends it.
     */
    private void initMeter() {
        if (image != null) mImage.setImageBitmap(image);
        mImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                takePhoto();
                return true;
            }
        });

        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(MainXGRQActivity.this).create();
                ImageView iv = new ImageView(MainXGRQActivity.this);
                if (image == null) iv.setImageResource(R.mipmap.default_meter_image);
                else iv.setImageBitmap(image);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(iv);
                dialog.show();
            }
        });

        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the wheels first so the check below and the upload use the same value.
                meter = getAllCode();
                Log.i(TAG, "upload");
                // An empty account number means none is chosen; SelectN is started without waiting
                // for a result, so the upload does not resume by itself.
                if (mUserModel.getCurAccountNum().equals("")) {
                    Toast.makeText(MainXGRQActivity.this, "请选择户号", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(MainXGRQActivity.this, SelectN.class));
                } else if (Float.valueOf(meter) < getLast()) {
                    Toast.makeText(MainXGRQActivity.this, "当前数据不符合，请重新输入,上次数据为" + getLast(), Toast.LENGTH_LONG).show();
                } else {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // JPEG at quality 50; with no photo the stream stays empty and a zero-length
                    // array is sent.
                    if (image != null) image.compress(Bitmap.CompressFormat.JPEG, 50, bao);
                    accountModel.upload(mUserModel.getUsername(), mUserModel.getCurAccountNum(),
                            meter, bao.toByteArray(), mUploadListener, mUploadErrorListener);
                }
            }
        });
    }

    /**
     * Reads the last reading from its TextView: the placeholder 暂无 counts as 0, and any other text
     * is parsed as a float.
     */
    private float getLast() {
        String last = mLastMeter.getText().toString();
        return last.equals("暂无") ? 0 : Float.valueOf(last);
    }

    /**
     * Keeps the bitmap for the preview dialog and for upload, and shows it at once.
     */
    public void setMeterImage(Bitmap bitmap) {
        image = bitmap;
        mImage.setImageBitmap(image);
    }

    /**
     * Scales the reading to thousandths and spreads it over the eight wheels from right to left.
     * For example, 123.456 becomes 123456, which sets wheel 7 to 6, wheel 6 to 5, wheel 5 to 4,
     * wheel 4 to 3, wheel 3 to 2 and wheel 2 to 1. Wheels 1 and 0 get 0, so the wheels show
     * 00123.456. Digits above the eighth place are dropped by the final % 10.
     */
    private void setMeter(float num, boolean animated) {
        System.out.println("setMeter:" + num);
        int number = Math.round(num * 1000);
        mWheelList.get(7).setCurrentItem(number % 10, animated);
        number /= 10;
        mWheelList.get(6).setCurrentItem(number % 10, animated);
        number /= 10;
        mWheelList.get(5).setCurrentItem(number % 10, animated);
        number /= 10;
        mWheelList.get(4).setCurrentItem(number % 10, animated);
        number /= 10;
        mWheelList.get(3).setCurrentItem(number % 10, animated);
        number /= 10;
        mWheelList.get(2).setCurrentItem(number % 10, animated);
        number /= 10;
        mWheelList.get(1).setCurrentItem(number % 10, animated);
        number /= 10;
        mWheelList.get(0).setCurrentItem(number % 10, animated);
    }

    /**
     * Sets up one digit wheel with values 0 to 9 that wrap around, and appends it to mWheelList.
     */
    private void initWheel(View group, int id) {
        WheelView wheel = (WheelView) group.findViewById(id);
        wheel.setAdapter(new NumericWheelAdapter(0, 9));
        wheel.setCurrentItem(0);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
        // While a finger is on the wheel, the enclosing ScrollView is told not to intercept
        // touches, so vertical drags spin the wheel instead of scrolling the page. On release,
        // interception is allowed again, and returning false leaves the wheel's own touch handling
        // in place.
        wheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSvRoot.requestDisallowInterceptTouchEvent(false);
                } else {
                    mSvRoot.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        mWheelList.add(wheel);
    }

    /**
     * Joins the eight wheel digits into five integer digits, a dot and three decimals; for example
     * 0,0,1,2,3,4,5,6 gives "00123.456", the same form setMeter writes and getLast compares
     * against.
     */
    private String getAllCode() {
        String s1 = "" + mWheelList.get(0).getCurrentItem();
        String s2 = "" + mWheelList.get(1).getCurrentItem();
        String s3 = "" + mWheelList.get(2).getCurrentItem();
        String s4 = "" + mWheelList.get(3).getCurrentItem();
        String s5 = "" + mWheelList.get(4).getCurrentItem();
        String s6 = "" + mWheelList.get(5).getCurrentItem();
        String s7 = "" + mWheelList.get(6).getCurrentItem();
        String s8 = "" + mWheelList.get(7).getCurrentItem();
        return s1 + s2 + s3 + s4 + s5 + "." + s6 + s7 + s8;
    }

    /**
     * Decodes the Base64 reply as UTF-8 and compares it ignoring case. "success" shows a toast and
     * refetches the last reading, which raises the floor for the next upload; "fail" shows a
     * failure toast; any other text is only logged.
     */
    private Response.Listener<String> mUploadListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i(TAG, response);
            try {
                String res = new String(Base64.decode(response.getBytes(), 0, response.getBytes().length, Base64.DEFAULT), "UTF-8");
                if (res.equalsIgnoreCase("success")) {
                    Toast.makeText(MainXGRQActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    getLastData();
                } else if (res.equalsIgnoreCase("fail")) {
                    Toast.makeText(MainXGRQActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called by Volley for network or HTTP errors; String.valueOf turns a null message into the
     * text "null" before logging.
     */
    private Response.ErrorListener mUploadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(TAG, String.valueOf(error.getMessage()));
            Toast.makeText(MainXGRQActivity.this, "上传出错", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * 默认加载最近一次抄表数据
     */

    private void getLastData() {
        // Requests the latest reading for the current user and account. The host comes from the
        // user model, and the queue is created on first use and then reused. Without both an
        // account number and a username, the user is sent to SelectN with code 101, and that
        // result runs this method again.
        final String url = "http://" + mUserModel.getIp() + "/XGRQ" + "/service/serviceAction!getHistoryRqsjList.htm";
        mContext = this;
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);
        if (mUserModel.getCurAccountNum().equals("") || mUserModel.getUsername().equals("")) {
            Toast.makeText(this, "请选择户号", Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this, SelectN.class), 101);
        } else {
            // The reply is Base64-decoded as UTF-8 and its first comma-separated field becomes the
            // last reading; an empty field, or an exception while decoding, leaves "0". The wheels
            // are then set to that value without animation.
            mStringRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String result = new String(Base64.decode(response.getBytes(), 0, response.length(), Base64.DEFAULT), "UTF-8");
                        mLastMeter.setText(result.split(",")[0]);
                        if (mLastMeter.getText().equals("")) {
                            mLastMeter.setText("0");
                        }
                        setMeter(getLast(), false);
                    } catch (Exception e) {
                        Log.e("1", "2");
                        mLastMeter.setText("0");
                    }
                    setMeter(getLast(), false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("result", "2");
                    Toast.makeText(getApplicationContext(), "请求失败:" + volleyError.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected HashMap<String, String> getParams() throws AuthFailureError {

                    HashMap<String, String> hashMap = null;

                    try {
                        hashMap = new HashMap<String, String>();
                        String usercode = mUserModel.getUsername();
                        String AccNum = mUserModel.getCurAccountNum();

                        hashMap.put("userCode", new String(Base64.encode(usercode.getBytes(), 0, usercode.getBytes().length, Base64.DEFAULT), "UTF-8"));
                        hashMap.put("houseNum", new String(Base64.encode(AccNum.getBytes(), 0, AccNum.getBytes().length, Base64.DEFAULT), "UTF-8"));
                        Log.e("numss", hashMap.get("userCode") + ";" + hashMap.get("houseNum"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        hashMap = null;
                    }

                    return hashMap;
                }
            };
            // Raises the timeout to 50000 ms per attempt and keeps Volley's default retry count
            // and backoff multiplier.
            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            mRequestQueue.add(mStringRequest);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Highlights the newly selected tab and restores the icon and black label of the tab in
         * currIndex, which still holds the previous page until the last line. Only the third page,
         * index 2, also refreshes the account number and fetches the last reading, so every visit
         * to it reloads the meter data.
         */
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    mImage1.setImageDrawable(getResources().getDrawable(R.drawable.search_find));
                    mTvSearch.setTextColor(getResources().getColor(R.color.colorPrimary));
                    if (currIndex == 1) {
                        mImage2.setImageDrawable(getResources().getDrawable(R.drawable.alive));
                        mTvAlive.setTextColor(getResources().getColor(android.R.color.black));
                    } else if (currIndex == 2) {
                        mImage3.setImageDrawable(getResources().getDrawable(R.drawable.reading));
                        mTvReading.setTextColor(getResources().getColor(android.R.color.black));
                    } else if (currIndex == 3) {
                        mImage4.setImageDrawable(getResources().getDrawable(R.drawable.mine));
                        mTvMine.setTextColor(getResources().getColor(android.R.color.black));
                    }
                    break;
                case 1:
                    mImage2.setImageDrawable(getResources().getDrawable(R.drawable.alive_find));
                    mTvAlive.setTextColor(getResources().getColor(R.color.colorPrimary));
                    if (currIndex == 0) {
                        mImage1.setImageDrawable(getResources().getDrawable(R.drawable.search));
                        mTvSearch.setTextColor(getResources().getColor(android.R.color.black));
                    } else if (currIndex == 2) {
                        mImage3.setImageDrawable(getResources().getDrawable(R.drawable.reading));
                        mTvReading.setTextColor(getResources().getColor(android.R.color.black));
                    } else if (currIndex == 3) {
                        mImage4.setImageDrawable(getResources().getDrawable(R.drawable.mine));
                        mTvMine.setTextColor(getResources().getColor(android.R.color.black));
                    }
                    break;
                case 2:
                    mImage3.setImageDrawable(getResources().getDrawable(R.drawable.reading_find));
                    mTvReading.setTextColor(getResources().getColor(R.color.colorPrimary));
                    if (currIndex == 0) {
                        mImage1.setImageDrawable(getResources().getDrawable(R.drawable.search));
                        mTvSearch.setTextColor(getResources().getColor(android.R.color.black));
                    } else if (currIndex == 1) {
                        mImage2.setImageDrawable(getResources().getDrawable(R.drawable.alive));
                        mTvAlive.setTextColor(getResources().getColor(android.R.color.black));
                    } else if (currIndex == 3) {
                        mImage4.setImageDrawable(getResources().getDrawable(R.drawable.mine));
                        mTvMine.setTextColor(getResources().getColor(android.R.color.black));
                    }
                    mHouseNumber.setText(mUserModel.getCurAccountNum());
                    getLastData();
                    break;
                case 3:
                    mImage4.setImageDrawable(getResources().getDrawable(R.drawable.mine_find));
                    mTvMine.setTextColor(getResources().getColor(R.color.colorPrimary));
                    if (currIndex == 0) {
                        mImage1.setImageDrawable(getResources().getDrawable(R.drawable.search));
                        mTvSearch.setTextColor(getResources().getColor(android.R.color.black));
                    } else if (currIndex == 1) {
                        mImage2.setImageDrawable(getResources().getDrawable(R.drawable.alive));
                        mTvAlive.setTextColor(getResources().getColor(android.R.color.black));
                    } else if (currIndex == 2) {
                        mImage3.setImageDrawable(getResources().getDrawable(R.drawable.reading));
                        mTvReading.setTextColor(getResources().getColor(android.R.color.black));
                    }
                    break;
            }
            // Updated after the switch so the branches above still see the previous tab.
            currIndex = position;
        }
    }

    /**
     * 导航条点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index this tab header switches the pager to.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            mTabPager.setCurrentItem(index);
        }
    }

    /**
     * ViewPager适配器
     */
    private class TabPagerAdapter extends PagerAdapter {
        /**
         * The four page views inflated in initView, kept for the adapter's lifetime; pages are
         * added to and removed from the pager but never rebuilt.
         */
        private List<View> views = null;

        public TabPagerAdapter(List<View> views) {
            super();
            this.views = views;
        }

        /**
         * 获取当前窗体界面数
         */
        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * 判断是否由对象生成界面
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        /**
         * 销毁position位置的界面
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        /**
         * 初始化position位置的界面
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            // Each page's View is itself the key object, which is why isViewFromObject compares by
            // identity.
            return views.get(position);
        }
    }

    // 轮播条目适配器
    private class AdvPagerAdapter extends PagerAdapter {
        // 决定ViewPager有多少个条目
        @Override
        public int getCount() {
            // A practically endless count lets the banner keep moving forward; instantiateItem
            // folds every page back onto the four real images.
            return Integer.MAX_VALUE;// 2的31次方减1
        }

        // 判断出去的view是否等于进来的view 如果为true直接复用
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 使用取余的方式来得到真实的条目位置
            position = position % imageIds.length;
            // Reuses one of the four ImageViews built in showAdvPager; page 1073741821, for
            // example, maps to index 1.
            container.addView(imageList.get(position));
            return imageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the exact view that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }

}
