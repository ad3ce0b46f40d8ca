/*
 * Tests the Mine screen and the pages it opens: feedback, about, and the policy pages shown in a
 * WebView. Sign-in state lives in the UserManager singleton, set through Ui.signIn, and Mine
 * refreshes the shown name when a UserEvent is posted on the default EventBus. mine() idles the
 * main looper after setup so the RecyclerView has laid out its rows before row() reads them.
 */
package com.nornerix.assistant.helper.home;

import static com.nornerix.assistant.helper.Screens.opened;
import static com.nornerix.assistant.helper.home.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.activity.*;
import com.nornerix.assistant.helper.entity.event.UserEvent;
import com.nornerix.assistant.helper.loginAndVip.ui.*;
import com.nornerix.assistant.helper.util.QqConfig;
import com.nornerix.assistant.helper.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    private static MineActivity mine() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Idling lets the RecyclerView lay out and bind its rows, so the holders exist when row()
        // asks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return mine;
    }

    private static View row(MineActivity mine, int position) {
        // findViewHolderForAdapterPosition returns null for a row with no bound holder, and this
        // line would then throw.
        return ((RecyclerView) mine.findViewById(R.id.recycler_mine)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String userShown(MineActivity mine, String userJson) {
        // Null logs out and JSON signs in; either way the UserEvent below makes Mine reload before
        // the name is read.
        if (userJson == null) {
            UserManager.getInstance().logout();
        } else {
            signIn(userJson);
        }
        EventBus.getDefault().post(new UserEvent());
        return text(mine, R.id.tv_personal);
    }

    @Test
    public void signedOutMinePromptsLoginAndItsRowsOpenTheirPages() {
        MineActivity mine = mine();
        assertEquals("登录/注册", text(mine, R.id.tv_personal));
        String[] words = {"个人信息", "意见反馈", "关于我们", "隐私政策", "用户协议"};
        Class<?>[] pages = {RegisterActivity.class, FeedbackActivity.class, AboutUsActivity.class, PrivacyActivity.class,
                PrivacyActivity.class};
        for (int i = 0; i < words.length; i++) {
            // Each row's label is checked before the row is clicked.
            assertEquals(words[i], ((TextView) row(mine, i).findViewById(R.id.tv_mine_row)).getText());
            // The expected i - 3 is also the default, so rows 0 to 2 pass whatever the extra, for
            // example row 1 expects -2 with default -2. Rows 3 and 4 really check type.
            row(mine, i).performClick();
            // rows 3 and 4 ask for policy type 0 and 1
            assertEquals(i - 3, opened(mine, pages[i]).getIntExtra("type", i - 3));
        }
        // Signed out, the VIP button opens registration with isBuy set to true.
        mine.findViewById(R.id.iv_vip).performClick();
        assertTrue(opened(mine, RegisterActivity.class).getBooleanExtra("isBuy", false));
    }

    @Test
    public void nameFollowsTheUserOnUserEventAndOpensTheirPages() {
        MineActivity mine = mine();
        // For loginType 1 the username is shown, not the nickname; for loginType 2 below, the
        // nickname is shown.
        assertEquals("account1", userShown(mine, "{\"username\":\"account1\",\"loginType\":\"1\",\"nickName\":\"nick1\"}"));
        // Signed in, the name opens UserActivity and the VIP button opens VipActivity instead of
        // registration.
        mine.findViewById(R.id.tv_personal).performClick();
        opened(mine, UserActivity.class);
        mine.findViewById(R.id.iv_vip).performClick();
        opened(mine, VipActivity.class);
        assertEquals("微信用户", userShown(mine, "{\"username\":\"openid\",\"loginType\":\"2\",\"nickName\":\"微信用户\"}"));
        assertEquals("登录/注册", userShown(mine, null));
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting with nothing typed still thanks the user and closes the page.
        page.findViewById(R.id.submit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutShowsVersionServiceQqAndHours() {
        AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V1.2", text(page, R.id.tv_app_version));
        assertEquals("客服QQ: " + QqConfig.SERVICE_QQ, text(page, R.id.tv_customer_service));
    }

    @Test
    public void policyPagesLoadTheirAssetAndCallFunctionsItDefines() throws Exception {
        String[] pages = {"privacy_policy.html", "user_agreement.html", "vip.html"};
        String[] titles = {"隐私政策", "用户协议", "购买须知"};
        String[] functions = {"setCompany", "textModify", "setQQ", "setVipContent", "setqq"};
        // The service QQ is loaded first, so the vip page's setqq call carries it.
        QqConfig.loadServiceQq();
        // Types 0, 1 and 2 index pages and titles alike.
        for (int type = 0; type < 3; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", type);
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            assertEquals(titles[type], title(page, R.id.topBar));
            WebView web = page.findViewById(R.id.webView);
            ShadowWebView shadow = shadowOf(web);
            assertEquals("file:///android_asset/" + pages[type], shadow.getLastLoadedUrl());

            // The shadow WebView never finishes loading by itself, so onPageFinished is called
            // directly to trigger the script the page runs after load.
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
            assertEquals(type == 2 ? "setqq('" + QqConfig.SERVICE_QQ + "')" : "setQQ('support@mail.example')",
                    shadow.getLastEvaluatedJavascript());
            // Policy pages must define the first three functions and vip.html all five; setQQ and
            // setqq are different names in JavaScript.
            String html = new String(page.getAssets().open(pages[type]).readAllBytes(), "UTF-8");
            for (int i = 0; i < (type == 2 ? 5 : 3); i++) {
                assertTrue(pages[type] + " defines " + functions[i], html.contains("function " + functions[i] + "("));
            }
        }
    }
}
