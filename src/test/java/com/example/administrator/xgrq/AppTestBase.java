package com.example.administrator.xgrq;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.example.administrator.xgrq.mine.models.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gas.GasServer;

/** Starts the stand-in server on a free port and points the app's server-address setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GasServer server;
    protected UserModel user;

    @Before
    public void startServer() throws IOException {
        server = new GasServer(0);
        user = new UserModel(RuntimeEnvironment.getApplication());
        user.setIp("127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** the server's decoded answer to one call with the given name, value pairs */
    protected String call(String name, String... pairs) {
        Map<String, byte[]> form = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) form.put(pairs[i], pairs[i + 1].getBytes(UTF_8));
        return server.answer(name, form);
    }

    /** a registered user, with these houses bound, as the app keeps it after logging in */
    protected void signIn(String name, String... houseNums) {
        call("register", "userCode", name, "pwd", "pw");
        for (String house : houseNums) {
            call("bindingInfo", "userCode", name, "houseNum", house, "name", "户主" + house, "idCard", "110101199001011234");
        }
        user.setUsername(name);
    }

    /** idles the main looper until the condition holds, as Volley answers on its own threads */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Volley's network threads now running: each request queue starts its own */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the view below root that shows this text */
    protected static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
