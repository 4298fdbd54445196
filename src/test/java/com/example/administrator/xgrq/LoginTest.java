/*
 * Robolectric tests for logging in, registering and setting the server address, driven through the
 * login and register screens against AppTestBase's local server. Accounts are created by calling
 * the server directly. What the login screen saved is checked by opening a fresh login screen and
 * reading its prefilled fields.
 */
package com.example.administrator.xgrq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.administrator.xgrq.mine.app.LoginActivity;
import com.example.administrator.xgrq.mine.app.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

    private LoginActivity login;

    /**
     * Each call builds a new login screen and keeps it in login for later clicks and checks.
     */
    private void logIn(String name, String password, boolean remember) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_id)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_remember_password)).setChecked(remember);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Reads back what the previous login stored, as a fresh screen shows it.
     */
    private void assertForm(String name, String password) {
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(name, ((EditText) again.findViewById(R.id.et_user_id)).getText().toString());
        assertEquals(password, ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void serverAddressIsSetByLongPressOnTheLogoAndLoginOpensTheMainScreen() throws Exception {
        // Keeps the working address, then sets an unreachable one, so login can only succeed after
        // the dialog restores it.
        String address = user.getIp();
        user.setIp("127.0.0.1:1");
        // call reaches the server object directly, so it works despite the bad address.
        call("register", "userCode", "u1", "pwd", "pw");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.iv).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText ip = dialog.findViewById(R.id.et_ip);
        // The dialog starts from the address saved in UserModel.
        assertEquals("127.0.0.1:1", ip.getText().toString());
        ip.setText(address);
        dialog.findViewById(R.id.btn_change_ip).performClick();
        assertEquals(address, user.getIp());

        logIn("u1", "pw", true);
        waitForToast("登录成功");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainXGRQActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // With remember checked, both the name and the password come back.
        assertForm("u1", "pw");
    }

    @Test
    public void withoutRememberingOnlyTheUserIsKept() throws Exception {
        call("register", "userCode", "u2", "pwd", "secret");
        logIn("u2", "secret", false);
        waitForToast("登录成功");
        assertEquals("u2", user.getUsername());
        // Without remember, the password field comes back empty.
        assertForm("u2", "");
    }

    @Test
    public void wrongPasswordUnknownAccountAndEmptyFieldsAreSaid() throws Exception {
        call("register", "userCode", "u1", "pwd", "pw");
        logIn("u1", "wrong", true);
        waitForToast("账号或密码不正确");
        logIn("nobody", "pw", true);
        waitForToast("账号不存在");
        // An empty password gets the empty-fields toast.
        logIn("u1", "", true);
        waitForToast("用户名或密码不能为空");
        login.findViewById(R.id.tv_forget_password).performClick();
        waitForToast("功能测试中，敬请期待");
    }

    @Test
    public void registerAddsANewAccountOnce() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // The register button opens RegisterActivity; Robolectric does not start it, so the test
        // builds that screen itself.
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.btn_register).performClick();
        waitForToast("用户名或密码不能为空");
        ((EditText) register.findViewById(R.id.et_user_id)).setText("u3");
        ((EditText) register.findViewById(R.id.et_password)).setText("pw3");
        register.findViewById(R.id.btn_register).performClick();
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        // The server now accepts u3's password, so the account exists.
        assertEquals("success", call("login", "userCode", "u3", "password", "pw3"));

        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_user_id)).setText("u3");
        ((EditText) register.findViewById(R.id.et_password)).setText("other");
        register.findViewById(R.id.btn_register).performClick();
        // Reusing the name is refused, whatever the password.
        waitForToast("账号已存在");
    }
}
