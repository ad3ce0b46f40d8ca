/*
 * Drives registration, login, password change, logout and account deletion through their screens
 * against one ApiServer shared by the whole class. Its store is in a class-level temporary folder,
 * so accounts made by one test remain for the rest, and each test uses its own user names. Every
 * test starts logged out. Answers arrive asynchronously, so the tests wait with Screens.waitFor
 * until the screen finishes or the expected toast appears. signUp and login call the API directly
 * with RxHttp, blocking, to set up or check accounts without going through screens.
 */
package com.nornerix.assistant.helper.loginAndVip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.MineActivity;
import com.nornerix.assistant.helper.loginAndVip.model.ApiModel;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.loginAndVip.ui.ChangePasswordActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.LoginActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.RegisterActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.UserActivity;
import com.nornerix.assistant.helper.util.Md5Util;
import com.nornerix.assistant.helper.util.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import apiserver.ApiServer;
import rxhttp.RxHttp;

import static com.nornerix.assistant.helper.Screens.waitFor;
import static com.nornerix.assistant.helper.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts against the API server stand-in, through the screens. The WeChat SDK's classes carry no
 * stack map frames, which the JVM's verifier refuses; instrumenting them has Robolectric rewrite them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class AccountTest {
    @ClassRule
    public static final TemporaryFolder store = new TemporaryFolder();
    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 picks a free port, and the base URL is set before any activity is built, so the
        // screens' requests go to this server.
        server = ApiServer.start(0, store.getRoot());
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("api.base.url");
    }

    @Before
    public void loggedOut() {
        // UserManager is a singleton that outlives a test, so logging out here gives each test a
        // clean start.
        UserManager.getInstance().logout();
    }

    @Test
    public void registerThenLogin() throws InterruptedException {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An 8-character name and a 7-character password pass the 6-character minimums that
        // registerChecksInputBeforeAsking shows.
        fill(register, "newuser1", "secret1", "secret1");
        // Ticks the agreement; without it registration stops with the last toast in that test's
        // table.
        click(register, R.id.agreeLayout);
        click(register, R.id.registerBtn);
        // The screen finishes only after the server answers, so the main looper runs until then.
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newuser1", UserManager.getInstance().getCurUser().getUsername());

        UserManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "newuser1", "secret1", null);
        click(login, R.id.agreeLayout);
        click(login, R.id.loginBtn);
        waitFor(login::isFinishing);
        // Login hands RESULT_OK back to its caller, which registration uses to close itself.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = UserManager.getInstance().getCurUser();
        assertEquals("newuser1", user.getUsername());
        // The stored password is the MD5 of the plain text, the same hash signUp and login send.
        assertEquals(Md5Util.md5("secret1"), user.getPassword());
    }

    @Test
    public void wrongPasswordIsRefused() throws InterruptedException {
        signUp("wrongpw1", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "wrongpw1", "secret2", null);
        click(login, R.id.agreeLayout);
        click(login, R.id.loginBtn);
        // The refusal arrives asynchronously as a toast; afterwards the screen stays open and no
        // user is saved.
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void takenNameIsRefused() throws InterruptedException {
        signUp("taken001", "secret1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "taken001", "other12", "other12");
        click(register, R.id.agreeLayout);
        click(register, R.id.registerBtn);
        // Registering a taken name fails as a toast from the server, and the screen stays open.
        waitForToast("账号已存在");
        assertFalse(register.isFinishing());
    }

    @Test
    public void registerChecksInputBeforeAsking() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row is account, password, repeat and expected toast. Each row fails one more check
        // than the row before; the last passes every length and match check and fails only because
        // the agreement is never ticked in this test. All checks run before any request, so the
        // toast is there at once.
        String[][] cases = {
                {"", "secret1", "secret1", "请输入账号"},
                {"short", "secret1", "secret1", "账号的长度不能少于6个字符"},
                {"longname", "", "", "请输入密码"},
                {"longname", "12345", "12345", "密码的长度不能少于6个字符"},
                {"longname", "secret1", "secret2", "密码不一致"},
                {"longname", "secret1", "secret1", "请阅读并勾选用户协议"}};
        for (String[] c : cases) {
            // The same screen is reused, and each case overwrites all three fields.
            fill(register, c[0], c[1], c[2]);
            click(register, R.id.registerBtn);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(register.isFinishing());
    }

    @Test
    public void passwordLoginButtonOpensLoginAndItsSuccessClosesRegister() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.top_bar_right_text);
        // Login is started for a result, and feeding RESULT_OK back is what finishes registration.
        Intent started = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(register).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void changePassword() throws InterruptedException {
        // Saved as the current user so the change screen can compare against the old password.
        UserManager.getInstance().saveUser(signUp("changer1", "secret1"));
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // A wrong old password is refused with a toast while the screen stays open for the next
        // try.
        fillChange(change, "nottheold", "newpass1", "newpass1");
        waitForToast("旧密码错误");

        fillChange(change, "secret1", "newpass1", "newpass1");
        waitFor(change::isFinishing);
        assertEquals(Md5Util.md5("newpass1"), UserManager.getInstance().getCurUser().getPassword());
        // Afterwards the server accepts only the new password: code 200 for it and 3 for the old
        // one.
        assertEquals(200, login("changer1", "newpass1").getCode());
        assertEquals(3, login("changer1", "secret1").getCode());
    }

    @Test
    public void logoutReachesMine() {
        UserManager.getInstance().saveUser(signUp("leaver01", "secret1"));
        // Mine is built first so it is alive at logout; its name changes without the screen being
        // rebuilt.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("leaver01", ((TextView) mine.findViewById(R.id.tv_personal)).getText().toString());
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(user, R.id.logout);
        assertTrue(user.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("登录/注册", ((TextView) mine.findViewById(R.id.tv_personal)).getText().toString());
    }

    @Test
    public void deleteAccountRemovesItAndReachesMine() throws InterruptedException {
        UserManager.getInstance().saveUser(signUp("deleted1", "secret1"));
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(user, R.id.deleteAccount);
        // Deletion asks for confirmation in a dialog, and the confirm button is found by its text
        // in the dialog's decor view.
        View confirm = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销");
        assertNotNull(confirm);
        confirm.performClick();
        waitFor(user::isFinishing);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("登录/注册", ((TextView) mine.findViewById(R.id.tv_personal)).getText().toString());
        // Once deleted, the account can no longer be found when logging in.
        assertEquals("账号不存在", login("deleted1", "secret1").getMsg());
    }

    private static User signUp(String name, String password) {
        // Registers with loginType 1 and the MD5 of the password; blockingFirst waits for the
        // answer.
        ApiModel answer = RxHttp.postForm("api/doRegister").add("appid", "YOUR_APP_ID").add("username", name)
                .add("pwd", Md5Util.md5(password)).add("loginType", "1").asClass(ApiModel.class).blockingFirst();
        User user = answer.getObj();
        // The hash is set on the returned user so it matches what a real login stores, as
        // registerThenLogin shows.
        user.setPassword(Md5Util.md5(password));
        return user;
    }

    private static ApiModel login(String name, String password) {
        return RxHttp.postForm("api/dologin").add("appid", "YOUR_APP_ID").add("username", name)
                .add("pwd", Md5Util.md5(password)).asClass(ApiModel.class).blockingFirst();
    }

    private static void fill(Activity screen, String account, String password, String again) {
        ((EditText) screen.findViewById(R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        // Null leaves the repeat field alone; the login tests pass null.
        if (again != null) {
            ((EditText) screen.findViewById(R.id.et_password1)).setText(again);
        }
    }

    private static void fillChange(Activity screen, String old, String password, String again) {
        ((EditText) screen.findViewById(R.id.et_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_password1)).setText(password);
        ((EditText) screen.findViewById(R.id.et_password2)).setText(again);
        click(screen, R.id.confirmBtn);
    }

    private static void click(Activity screen, int id) {
        // performClick returns false when no click listener ran, so a wrong id or an unwired view
        // fails right here.
        assertTrue(screen.findViewById(id).performClick());
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

}
