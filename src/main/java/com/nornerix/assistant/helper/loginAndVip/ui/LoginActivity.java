/*
 * Signs a user in with account and password and, when the screen was opened for a purchase,
 * continues to VipActivity. Callers register a result launcher with Launcher.register and open the
 * screen with Launcher.launch, whose isBuy flag initData reads into buyFlow. A login tap reaches
 * checkInput through onItemBtnClick, which requires both fields and the agreement checkbox before
 * login posts to api/dologin. On success the returned user is saved, a UserEvent is posted, and
 * RESULT_OK lets ResultCallback finish the caller.
 */
package com.nornerix.assistant.helper.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.activity.PrivacyActivity;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.entity.event.UserEvent;
import com.nornerix.assistant.helper.loginAndVip.model.ApiModel;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.util.Md5Util;
import com.nornerix.assistant.helper.util.UserManager;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import java.util.HashMap;

import rxhttp.RxHttp;
import rxhttp.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 登录页面
 **/
public final class LoginActivity extends BaseActivity {
    /**
     * The only Launcher instance, since its constructor is private; callers use it to register for
     * this screen and to start it.
     */
    public static final Launcher launcher = new Launcher();
    /**
     * Set from the isBuy extra in initData, false when the extra is absent; the success callback
     * reads it to decide on VipActivity.
     */
    private boolean buyFlow;

    public static final void hideProgress(LoginActivity loginActivity) {
        loginActivity.dismissLoadingDialog();
    }

    public static final boolean isBuyFlow(LoginActivity loginActivity) {
        return loginActivity.buyFlow;
    }

    public static final void showTip(LoginActivity loginActivity, View view, String message) {
        loginActivity.showTip(view, message);
    }

    /**
     * Shows the first failing message on agreeLayout through showErrorTip. The checks run in
     * order: empty account, empty password, then an unselected agreement checkbox. The checkbox
     * state is the ImageView's selected flag, which onItemBtnClick keeps in step with its icon.
     * When all three pass, login runs and showErrorTip is skipped.
     */
    private final void checkInput() {
        LinearLayout linearLayout;
        String message;
        EditText editText = (EditText) findCachedViewById(ViewIds.et_account);
        String account = editText.getText().toString();
        if (account.length() == 0) {
            linearLayout = (LinearLayout) findCachedViewById(ViewIds.agreeLayout);
            message = "请输入账号";
        } else {
            EditText editText2 = (EditText) findCachedViewById(ViewIds.et_password);
            String password = editText2.getText().toString();
            if (password.length() == 0) {
                linearLayout = (LinearLayout) findCachedViewById(ViewIds.agreeLayout);
                message = "请输入密码";
            } else {
                ImageView imageView = (ImageView) findCachedViewById(ViewIds.agree);
                if (imageView.isSelected()) {
                    login(account, password);
                    return;
                } else {
                    linearLayout = (LinearLayout) findCachedViewById(ViewIds.agreeLayout);
                    message = "请阅读并勾选用户协议";
                }
            }
        }
        showErrorTip(linearLayout, message);
    }

    /**
     * The password is hashed once and sent as pwd; the same hash is kept so the saved user carries
     * it. Both callbacks dismiss the loading dialog first.
     */
    private final void login(final String account, String password) {
        showLoading("正在登录...");
        final String encryptedPassword = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", encryptedPassword);
        request.asClass(ApiModel.class).to(RxLife.to(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.hideProgress(LoginActivity.this);
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(encryptedPassword);
                    UserManager.getInstance().saveUser(user);
                    // Posted on the default EventBus after saveUser has been called, so
                    // subscribers hear of the login only once the user has been handed to
                    // UserManager.
                    EventBus.getDefault().post(new UserEvent());
                    // VipActivity opens only in the buy flow and only for a user whose isVip is 0.
                    // For example, isBuy true with isVip 1 skips it and just closes the screen.
                    if (LoginActivity.isBuyFlow(LoginActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // RESULT_OK is set before finish so the caller's ResultCallback receives it
                    // and finishes the caller as well. In the buy flow VipActivity has already
                    // been started by then.
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                    return;
                }
                // Non-200 replies show the server's message on agreeLayout, or a generic
                // network-error text when that message is null or empty.
                if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LoginActivity loginActivity = LoginActivity.this;
                    LoginActivity.showTip(loginActivity, (LinearLayout) loginActivity.findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                    return;
                }
                LoginActivity loginActivity2 = LoginActivity.this;
                LoginActivity.showTip(loginActivity2, (LinearLayout) loginActivity2.findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // A request or conversion error shows a fixed login-failure text; the throwable is
                // not examined.
                LoginActivity.hideProgress(LoginActivity.this);
                LoginActivity loginActivity = LoginActivity.this;
                LoginActivity.showTip(loginActivity, (LinearLayout) loginActivity.findCachedViewById(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    /**
     * The back button finishes without setResult, so the caller receives RESULT_CANCELED and stays
     * open. The top bar is made transparent with alpha 0.
     */
    @Override
    protected void initData() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);
        this.buyFlow = getIntent().getBooleanExtra("isBuy", false);
    }

    public static final class Launcher {
        private Launcher() {
        }

        /** Call while the caller is created (a field initializer): registering later throws. */
        public final ActivityResultLauncher<Intent> register(ComponentActivity componentActivity) {
            return componentActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(componentActivity));
        }

        /**
         * Must use a launcher obtained from register so the result reaches ResultCallback. isBuy
         * travels as the extra that initData reads into buyFlow.
         */
        public final void launch(ComponentActivity componentActivity, ActivityResultLauncher<Intent> resultLauncher, boolean isBuy) {
            Intent intent = new Intent(componentActivity, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            resultLauncher.launch(new Intent(intent));
        }
    }

    private HashMap viewCache;

    /**
     * Same lazy cache as in ChangePasswordActivity: a miss, including a stored null, falls back to
     * findViewById and overwrites the entry.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Routes clicks by comparing the view with cached views; a view matching none of the five does
     * nothing. Only the password toggle moves the cursor to the end of its field.
     */
    public final void onItemBtnClick(View view) {
        if (view.equals((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp))) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp);
            passwordOp.setSelected(!passwordOp.isSelected());
            if (passwordOp.isSelected()) {
                passwordOp.setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) findCachedViewById(ViewIds.et_password);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordOp.setImageResource(R.mipmap.login_password_hide);
                EditText editText2 = (EditText) findCachedViewById(ViewIds.et_password);
                editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            EditText passwordInput = (EditText) findCachedViewById(ViewIds.et_password);
            passwordInput.setSelection(passwordInput.length());
        } else if (view.equals((QMUIAlphaImageButton) findCachedViewById(ViewIds.loginBtn))) {
            checkInput();
        } else if (view.equals((LinearLayout) findCachedViewById(ViewIds.agreeLayout))) {
            // Tapping the agreement row flips the checkbox; checkInput reads the selected state,
            // and the icon only mirrors it.
            ImageView agreeView = (ImageView) findCachedViewById(ViewIds.agree);
            agreeView.setSelected(!agreeView.isSelected());
            if (agreeView.isSelected()) {
                agreeView.setImageResource(R.mipmap.login_checkbox_sel);
            } else {
                agreeView.setImageResource(R.mipmap.login_checkbox_nor);
            }
        } else if (view.equals((TextView) findCachedViewById(ViewIds.privacyText))) {
            // Opening either document also ticks the agreement box, then starts PrivacyActivity
            // with 0 from the privacy text or 1 from the user-agreement text.
            ImageView agreeView = (ImageView) findCachedViewById(ViewIds.agree);
            agreeView.setSelected(true);
            ((ImageView) findCachedViewById(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
            PrivacyActivity.starter.launch(this, 0);
        } else if (view.equals((TextView) findCachedViewById(ViewIds.userAgreementText))) {
            ImageView agreeView = (ImageView) findCachedViewById(ViewIds.agree);
            agreeView.setSelected(true);
            ((ImageView) findCachedViewById(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
            PrivacyActivity.starter.launch(this, 1);
        }
    }
}
