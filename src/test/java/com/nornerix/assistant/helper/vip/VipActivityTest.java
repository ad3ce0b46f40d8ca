/*
 * Robolectric tests of VipActivity against a local ApiServer. They cover loading plans and prices,
 * refusing a user who is already VIP, unpaid and paid orders, the retries of the VIP update, and
 * the dialog shown after a failed load. Each test starts a server on a fresh temporary folder,
 * points the app at its port and signs in a non-VIP user. payForTest decides whether a payment
 * succeeds and is reset in tearDown. Checks use waitFor for screen states that appear only after
 * server replies.
 */
package com.nornerix.assistant.helper.vip;

import static com.nornerix.assistant.helper.vip.VipTests.pointAt;
import static com.nornerix.assistant.helper.vip.VipTests.signIn;
import static com.nornerix.assistant.helper.Screens.waitFor;
import static com.nornerix.assistant.helper.Screens.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.PrivacyActivity;
import com.nornerix.assistant.helper.ad.AdConfig;
import com.nornerix.assistant.helper.loginAndVip.model.ApiModel;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.loginAndVip.ui.VipActivity;
import com.nornerix.assistant.helper.loginAndVip.wechatpay.WechatPayTools;
import com.nornerix.assistant.helper.util.Md5Util;
import com.nornerix.assistant.helper.util.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;
import rxhttp.RxHttp;
import rxhttp.RxHttpFormParam;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
    /**
     * MD5 of the test password, shared by signIn and by the register and login calls so the app
     * and the server agree.
     */
    static final String PWD = Md5Util.md5("secret1");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;
    private VipActivity vip;

    @Before
    public void setUp() throws Exception {
        AdConfig.adEnabled = true;
        // Port 0 lets the server take a free port, which server.port() then reports.
        server = ApiServer.start(0, tmp.newFolder());
        pointAt(server.port());
        signIn("buyer", 0);
    }

    @After
    public void tearDown() {
        WechatPayTools.payForTest(false);
        AdConfig.adEnabled = true; // a purchase turns the ads off
        server.stop();
    }

    /**
     * Posts a form to api/<name> at the address last set by pointAt and blocks until the reply is
     * parsed into an ApiModel. keyValues are name, value pairs, so their count must be even.
     */
    private static ApiModel call(String api, String... keyValues) {
        RxHttpFormParam form = RxHttp.postForm("api/" + api);
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        return form.asClass(ApiModel.class).blockingFirst();
    }

    private String text(int id) {
        return ((TextView) vip.findViewById(id)).getText().toString();
    }

    private VipActivity open() {
        return vip = Robolectric.buildActivity(VipActivity.class).setup().get();
    }

    private void openAndLoad() throws InterruptedException {
        open();
        // ¥68 in the first price field marks the plans as loaded.
        waitFor(() -> text(R.id.price1).equals("¥68"));
    }

    /** A button of the load failure dialog, once it shows. */
    private static View failureButton(String name) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "会员数据加载失败") != null);
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
    }

    @Test
    public void loadsThePlansAndTheChosenOneNamesTheButton() throws Exception {
        openAndLoad();
        assertEquals("¥38", text(R.id.price2));
        // Per-day prices are shown with two decimals, so 38 / 365 ≈ 0.104 becomes 0.10.
        assertEquals("0.10/天", text(R.id.priceDesc2)); // 38 / 365
        assertEquals("0.40/天", text(R.id.priceDesc3)); // 12 / 30
        // The first plan is selected at start, so the button carries its price. Picking the third
        // plan switches the button to ¥12.
        assertEquals("¥68  开通VIP", text(R.id.openVip));

        vip.findViewById(R.id.vipLayout3).performClick();
        assertEquals("¥12  开通VIP", text(R.id.openVip));

        vip.findViewById(R.id.privacyLink).performClick();
        Intent notes = shadowOf(vip).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals(2, notes.getIntExtra("type", -1));
    }

    @Test
    public void aVipIsRefusedAndAnUnpaidOrderShowsTheBillingMessage() throws Exception {
        openAndLoad();
        // Re-saving the user as VIP while the screen is open is enough to get the refusal.
        signIn("buyer", 1);
        vip.findViewById(R.id.openVip).performClick();
        assertEquals("您已经是会员了", ShadowToast.getTextOfLatestToast());

        signIn("buyer", 0);
        // payForTest is still false here, so the order stays unpaid and the user stays non-VIP.
        vip.findViewById(R.id.openVip).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("未支付"));
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void aPaidOrderMakesTheUserVipOnTheServerAndHere() throws Exception {
        // The buyer must exist on the server for both the VIP update and the later login to find
        // it.
        call("doRegister", "username", "buyer", "pwd", PWD, "loginType", "1");
        openAndLoad();
        vip.findViewById(R.id.vipLayout2).performClick();
        // The second plan is selected and payment is forced to succeed, so the activity finishes
        // after the update. Locally and on the server the user then has vipType "1", and ads are
        // turned off.
        WechatPayTools.payForTest(true);
        vip.findViewById(R.id.openVip).performClick();
        waitFor(vip::isFinishing);

        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", UserManager.getInstance().getCurUser().getVipType());
        assertFalse(AdConfig.adEnabled);
        User onServer = call("dologin", "username", "buyer", "pwd", PWD).getObj();
        assertEquals(1, onServer.getIsVip());
        assertEquals("1", onServer.getVipType());
    }

    @Test
    public void updateVipIsTriedFourTimesThenMarksOpenVipFaild() throws Exception {
        openAndLoad();
        AtomicInteger asked = new AtomicInteger();
        // After the plans have loaded, a server that answers every request with 500 takes the
        // API's place and counts each request.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        pointAt(failing.getAddress().getPort());
        WechatPayTools.payForTest(true);
        vip.findViewById(R.id.openVip).performClick();
        waitFor(vip::isFinishing);
        failing.stop(0);

        // The update is tried four times in all. The user is then kept as VIP locally with vipType
        // "0" and the openVipFaild flag, which is read through Gson's JSON tree.
        assertEquals(4, asked.get());
        User user = UserManager.getInstance().getCurUser();
        assertEquals(1, user.getIsVip());
        assertEquals("0", user.getVipType());
        assertTrue(new Gson().toJsonTree(user).getAsJsonObject().get("openVipFaild").getAsBoolean());
    }

    @Test
    public void aFailedLoadOffersRetryAndQuit() throws Exception {
        // The first server is stopped before open, so the load fails; the retry succeeds against a
        // new server. The dead port is then reused so a second activity fails to load and quits.
        int dead = server.port();
        server.stop();
        open();
        server = ApiServer.start(0, tmp.newFolder());
        pointAt(server.port());
        failureButton("重试").performClick();
        waitFor(() -> text(R.id.price1).equals("¥68"));

        pointAt(dead);
        VipActivity second = open();
        failureButton("退出").performClick();
        assertTrue(second.isFinishing());
    }
}
