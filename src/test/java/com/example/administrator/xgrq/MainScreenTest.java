/*
 * Robolectric tests of the main screen and what it opens: tab switching, the timed carousel, the
 * meter tab's reading, upload and photo, the scan button and top-right menu, personal details and
 * the exit prompts. Each test builds MainXGRQActivity through start and drives it with clicks, key
 * events and touch drags. It then checks views, toasts, stored UserModel values, started intents
 * and the server's records. Robolectric does not launch the screens that MainXGRQActivity starts,
 * so the tests check the intent and build those screens themselves.
 */
package com.example.administrator.xgrq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.xgrq.mine.app.BindingActivity;
import com.example.administrator.xgrq.mine.app.PersonalDetailsActivity;
import com.example.administrator.xgrq.mine.app.SelectN;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;

public class MainScreenTest extends AppTestBase {

    private MainXGRQActivity main;

    /**
     * The window's root view, where findByText looks for a control by its shown text.
     */
    private View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private void start() {
        main = Robolectric.buildActivity(MainXGRQActivity.class).setup().get();
        // Runs work the screen posted during setup before the test goes on.
        idle();
    }

    private String started() {
        // Takes the next started intent off the shadow's queue, so consecutive calls see
        // successive launches.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Checks one tab's text color and the drawable resource its icon was created from.
     */
    private void assertTab(int textId, int iconId, int iconRes, int color) {
        assertEquals(color, ((TextView) main.findViewById(textId)).getCurrentTextColor());
        assertEquals(iconRes, shadowOf(((ImageView) main.findViewById(iconId)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tabsFollowTapAndSwipe() {
        signIn("u1");
        start();
        int primary = main.getResources().getColor(R.color.colorPrimary);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tabpager);
        assertTab(R.id.tv_search, R.id.img_search, R.drawable.search_find, primary);

        main.findViewById(R.id.ll_tab2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTab(R.id.tv_alive, R.id.img_alive, R.drawable.alive_find, primary);
        // The tab left behind returns to black text and its plain icon.
        assertTab(R.id.tv_search, R.id.img_search, R.drawable.search, Color.BLACK);

        // Setting the page directly, as a swipe would, moves the highlight to the fourth tab.
        pager.setCurrentItem(3);
        assertTab(R.id.tv_mine, R.id.img_mine, R.drawable.mine_find, primary);
        assertTab(R.id.tv_alive, R.id.img_alive, R.drawable.alive, Color.BLACK);
    }

    @Test
    public void carouselTurnsEveryTwoSecondsWithItsDotsAndCaptions() {
        ActivityController<MainXGRQActivity> screen = Robolectric.buildActivity(MainXGRQActivity.class).setup();
        main = screen.get();
        idle();
        TextView caption = (TextView) main.findViewById(R.id.iv_desc);
        LinearLayout points = (LinearLayout) main.findViewById(R.id.ll_point);
        assertEquals("兴光燃气营业厅", caption.getText().toString());
        assertTrue(points.getChildAt(0).isEnabled());

        // Each two seconds of main-looper time moves the carousel one picture on, updating the
        // caption and enabling only the current dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("认清燃气灶", caption.getText().toString());
        assertFalse(points.getChildAt(0).isEnabled());
        assertTrue(points.getChildAt(1).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("使用合格的热水器", caption.getText().toString());

        // After the screen is destroyed, four more seconds leave the caption unchanged, so the
        // timer stops with the screen.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("使用合格的热水器", caption.getText().toString());
    }

    /**
     * Reads the eight wheels as one reading: five digits, a point, then three, for example
     * 00010.000.
     */
    private String wheels() {
        StringBuilder digits = new StringBuilder();
        int[] ids = {R.id.passw_1, R.id.passw_2, R.id.passw_3, R.id.passw_4, R.id.passw_5, R.id.passw_6, R.id.passw_7, R.id.passw_8};
        for (int i = 0; i < ids.length; i++) {
            digits.append(i == 5 ? "." : "").append(((WheelView) main.findViewById(ids[i])).getCurrentItem());
        }
        return digits.toString();
    }

    /** drags the wheel by whole rows, up (positive) or down */
    private void turn(int wheelId, int rows) {
        View wheel = main.findViewById(wheelId);
        // y is the wheel's middle, and one row is taken as a third of its height plus a pixel.
        float y = wheel.getHeight() / 2f, row = wheel.getHeight() / 3f + 1;
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp; moving the finger up by that many rows turns the
        // wheel forward by that many items.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, y - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y - rows * row, 0));
    }

    @Test
    public void meterTabShowsTheLastReadingAndUploadsATurnedOne() throws Exception {
        signIn("u1", "H1");
        user.setCurAccountNum("H1");
        call("uploadImg", "userCode", "u1", "houseNum", "H1", "number", "00010.000", "image", "");
        start();
        main.findViewById(R.id.ll_tab3).performClick();
        TextView last = (TextView) main.findViewById(R.id.tv_last);
        // The last reading arrives over the network; the idle after it runs what the screen posted
        // on the main thread before the wheels are read.
        waitFor(() -> "00010.000".equals(last.getText().toString()));
        idle();
        assertEquals("H1", ((TextView) main.findViewById(R.id.tv_house_number)).getText().toString());
        assertEquals("00010.000", wheels());
        // This is the baseline of Volley threads; the upload must not start another request queue.
        long threads = volleyThreads();

        // The fourth wheel holds the 1 of 00010, so one row down gives 00000.000.
        turn(R.id.passw_4, -1);
        assertEquals("00000.000", wheels());
        main.findViewById(R.id.btn_upload).performClick();
        // A reading below the last one, 0 against 10.0, is refused, and the toast shows the last
        // value.
        waitForToast("当前数据不符合，请重新输入,上次数据为10.0");

        // From 00000.000, wheel four goes up to 1 and wheel five up two to 2, while wheel six goes
        // down one from 0 and wraps to 9, giving 00012.900.
        turn(R.id.passw_4, 1);
        turn(R.id.passw_5, 2);
        turn(R.id.passw_6, -1);
        assertEquals("00012.900", wheels());
        main.findViewById(R.id.btn_upload).performClick();
        waitForToast("上传成功");
        waitFor(() -> "00012.900".equals(last.getText().toString()));
        // History now starts with the new reading; the expected 7.25 equals 2.5 times its rise of
        // 2.900 over 00010.000.
        assertTrue(call("getHistoryRqsjList", "userCode", "u1", "houseNum", "H1").matches("00012\\.900,[-0-9]+,7\\.25;00010\\.000,.*"));
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void meterTabWithoutAHouseAsksForOneThenLoadsIt() throws Exception {
        signIn("u1", "H1");
        call("uploadImg", "userCode", "u1", "houseNum", "H1", "number", "00002.001", "image", "");
        start();
        main.findViewById(R.id.ll_tab3).performClick();
        // Without a current house, the tab prompts and starts SelectN for a result.
        waitForToast("请选择户号");
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectN.class.getName(), choose.intent.getComponent().getClassName());

        // Stores the house as the selection screen does, then delivers RESULT_OK so the tab loads
        // it.
        user.setCurAccountNum("H1");
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, null);
        TextView last = (TextView) main.findViewById(R.id.tv_last);
        waitFor(() -> "00002.001".equals(last.getText().toString()));
        idle();
        assertEquals("00002.001", wheels());
        assertEquals("H1", ((TextView) main.findViewById(R.id.tv_house_number)).getText().toString());
    }

    @Test
    public void longPressTakesAPhotoThatShowsOnTheMeterTab() throws Exception {
        signIn("u1", "H1");
        user.setCurAccountNum("H1");
        start();
        main.findViewById(R.id.ll_tab3).performClick();
        ImageView photo = (ImageView) main.findViewById(R.id.imageView);
        // top climbs to the highest path toward /sdcard/AnBo whose parent exists, and made records
        // whether the test will create it, so cleanup removes only folders the test made.
        File dir = new File("/sdcard/AnBo"), top = dir;
        while (!top.getParentFile().exists()) top = top.getParentFile();
        boolean made = !top.exists();
        photo.performLongClick();
        // A long press asks the camera for a picture and names the output file in EXTRA_OUTPUT.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        dir.mkdirs();
        try {
            // Writes a 40 by 30 JPEG where the camera would have, then reports success so the
            // screen loads it.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
            shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        } finally {
            // The screen decoded the file while handling the result, so the file can be removed
            // before the size checks.
            file.delete();
            for (File d = dir; made && !d.equals(top.getParentFile()); d = d.getParentFile()) d.delete();
        }
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        photo.performClick();
        Dialog large = ShadowDialog.getLatestDialog();
        assertTrue(large.isShowing());
    }

    @Test
    public void scanAndTheTopRightMenuOpenTheirScreens() {
        start();
        main.findViewById(R.id.btn_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), started());

        // 更多 opens the top-right menu as its own activity; choosing add-house there starts binding
        // and closes the menu.
        findByText(screen(main), "更多").performClick();
        assertEquals(MainTopRightDialog.class.getName(), started());
        MainTopRightDialog menu = Robolectric.buildActivity(MainTopRightDialog.class).setup().get();
        findByText(screen(menu), "添加户号").performClick();
        assertEquals(BindingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void personalDetailsShowTheUser() throws Exception {
        signIn("u1");
        start();
        main.findViewById(R.id.ll_tab4).performClick();
        idle();
        findByText(screen(main), "个人资料").performClick();
        assertEquals(PersonalDetailsActivity.class.getName(), started());

        PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
        // The details screen shows the name that signIn stored.
        assertEquals("u1", ((TextView) details.findViewById(R.id.tv_user_name)).getText().toString());
        details.findViewById(R.id.rl_phone_number).performClick();
        waitForToast("功能测试中，敬请期待");
    }

    @Test
    public void backKeyAndSettingsExitAskAndCancelStays() {
        start();
        // A back key press on the main screen opens the Exit prompt instead of closing the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Exit.class.getName(), started());
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        findByText(screen(exit), "取消").performClick();
        assertTrue(exit.isFinishing());

        main.findViewById(R.id.ll_tab4).performClick();
        idle();
        // The settings tab's exit entry opens ExitFromSettings, which inherits Exit's layout and
        // buttons.
        findByText(screen(main), "退出").performClick();
        assertEquals(ExitFromSettings.class.getName(), started());
        exit = Robolectric.buildActivity(ExitFromSettings.class).setup().get();
        findByText(screen(exit), "取消").performClick();
        assertTrue(exit.isFinishing());
        // Cancel in either prompt closes only the prompt.
        assertFalse(main.isFinishing());
    }
}
