/*
 * Robolectric tests for binding a house, choosing the current house and viewing its reading
 * history, each run against the local server that AppTestBase starts. Data goes in through call
 * and signIn, the screens are driven by clicks, and results are read back from views, toasts, the
 * UserModel or the server's answers. Tests that depend on network replies use waitFor, since
 * Volley answers off the main thread.
 */
package com.example.administrator.xgrq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.xgrq.activity.HistoryRecordActivity;
import com.example.administrator.xgrq.mine.app.BindingActivity;
import com.example.administrator.xgrq.mine.app.SelectN;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class HouseTest extends AppTestBase {

    /**
     * Opens a fresh binding screen, fills its three fields and presses bind, leaving the caller to
     * check the outcome.
     */
    private BindingActivity bind(String house, String name, String pid) {
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class).setup().get();
        ((EditText) binding.findViewById(R.id.et_account_number)).setText(house);
        ((EditText) binding.findViewById(R.id.et_name)).setText(name);
        ((EditText) binding.findViewById(R.id.et_pid)).setText(pid);
        binding.findViewById(R.id.btn_binding).performClick();
        return binding;
    }

    @Test
    public void bindingRefusesBadFieldsAndTellsSuccessAndAHouseAlreadyBound() throws Exception {
        signIn("u1");
        BindingActivity binding = bind("", "", "12345");
        assertEquals("户号不能为空", ((EditText) binding.findViewById(R.id.et_account_number)).getError().toString());
        assertEquals("名字不能为空", ((EditText) binding.findViewById(R.id.et_name)).getError().toString());
        assertEquals("身份证号格式错误", ((EditText) binding.findViewById(R.id.et_pid)).getError().toString());
        // Gives any request the bad form might have sent time to land, so the empty answer below
        // shows that nothing was bound.
        Thread.sleep(200);
        idle();
        assertEquals("", call("getHouseInfoByUserCode", "userCode", "u1"));

        // An 18-character id ending in X passes the format check.
        binding = bind("H1", "张三", "11010119900101123X");
        waitForToast("绑定成功");
        assertTrue(binding.isFinishing());
        // The server lists the bound house as the name, then the house number.
        assertEquals("张三,H1", call("getHouseInfoByUserCode", "userCode", "u1"));

        // A 15-digit id also passes the field checks, and binding a house that is already bound
        // gets the exists toast.
        bind("H1", "李四", "110101900101123");
        waitForToast("户号已存在");
    }

    private String label(SelectN select) {
        return ((TextView) select.findViewById(R.id.text_selectN)).getText().toString();
    }

    @Test
    public void choosingAHouseListsTheUsersHousesAndKeepsTheChoice() throws Exception {
        signIn("u1", "H1", "H2");
        SelectN select = Robolectric.buildActivity(SelectN.class).setup().get();
        ListView list = select.findViewById(R.id.list_selectN);
        // The list fills only after the server replies, so the test waits for both houses that
        // signIn bound.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("H2", ((TextView) row.findViewById(R.id.et_title)).getText().toString());
        // signIn names each owner 户主 followed by the house number.
        assertEquals("户主H2", ((TextView) row.findViewById(R.id.et_name)).getText().toString());

        assertEquals("选择户号", label(select));
        // Pressing OK before picking a row leaves the current house empty.
        select.findViewById(R.id.btn_ok).performClick();
        waitForToast("请选择相应户号");
        assertEquals("", user.getCurAccountNum());

        // Picks the second row, H2, before confirming.
        list.performItemClick(row, 1, 1);
        select.findViewById(R.id.btn_ok).performClick();
        assertEquals("H2", user.getCurAccountNum());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        // A new selection screen labels itself with the stored house.
        assertEquals("当前户号：H2", label(Robolectric.buildActivity(SelectN.class).setup().get()));
    }

    @Test
    public void choosingWithoutHousesSaysSo() throws Exception {
        signIn("u1");
        Robolectric.buildActivity(SelectN.class).setup();
        waitForToast("当前没有数据");
    }

    @Test
    public void historyListsReadingsNewestFirstAndRefreshes() throws Exception {
        signIn("u1", "H1", "H2");
        user.setCurAccountNum("H1");
        // Two uploads with empty images give H1 two readings, the later one larger.
        call("uploadImg", "userCode", "u1", "houseNum", "H1", "number", "00010.000", "image", "");
        call("uploadImg", "userCode", "u1", "houseNum", "H1", "number", "00012.500", "image", "");
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lv_history);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 holds the later reading, so the list runs newest first; the expected 6.25 equals
        // 2.5 times the rise of 2.500 over 00010.000.
        assertEquals("立方数:00012.500", ((TextView) row.findViewById(R.id.tv_gas_number)).getText().toString());
        assertEquals("6.25元", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(LocalDate.now().toString(), ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.pb_loading).getVisibility());
        // The thread count is taken after the first load; it must not grow with the refreshes
        // below.
        long threads = volleyThreads();

        call("uploadImg", "userCode", "u1", "houseNum", "H1", "number", "00020.000", "image", "");
        history.findViewById(R.id.iv_refresh).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Switching to H2, which has no readings, empties the list on refresh.
        user.setCurAccountNum("H2");
        history.findViewById(R.id.iv_refresh).performClick();
        waitForToast("暂无历史数据");
        assertEquals(0, list.getCount());
        assertEquals(threads, volleyThreads());
        history.findViewById(R.id.iv_back).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void historyWithoutReadingsSaysNone() throws Exception {
        signIn("u1", "H1");
        user.setCurAccountNum("H1");
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        waitForToast("暂无历史数据");
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_none_history).getVisibility());
    }

    @Test
    public void historyWithoutAHouseOpensTheChoice() {
        signIn("u1");
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        assertEquals(SelectN.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }
}
