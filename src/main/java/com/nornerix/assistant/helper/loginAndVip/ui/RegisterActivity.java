/*
 * Runs the sign-up screen, which offers two ways into an account. One is an account/password form
 * that is checked locally and posted to the server's register endpoint. The other is a WeChat
 * authorization that trades a code for an access token, then for the user's profile, and then
 * registers that profile with the openid as account and password. Each successful registration or
 * login MD5-hashes the password, stores the returned user with that hash, posts a UserEvent on the
 * default EventBus, opens VipActivity when the page was started with isBuy and the user's isVip is
 * 0, and closes the page. Requests are tied to the activity's lifecycle through RxLife, clicks are
 * routed through onItemBtnClick, and views come from a lazily built id-to-view cache.
 */
package com.nornerix.assistant.helper.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.activity.PrivacyActivity;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.util.Md5Util;
import com.nornerix.assistant.helper.util.UserManager;
import com.nornerix.assistant.helper.util.WeChatLogin;
import com.nornerix.assistant.helper.entity.event.UserEvent;
import com.nornerix.assistant.helper.loginAndVip.model.ApiModel;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.loginAndVip.wechatpay.WechatLoginModel;
import com.nornerix.assistant.helper.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

import rxhttp.RxHttp;
import rxhttp.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 用户注册页
 */
public final class RegisterActivity extends BaseActivity {
    /**
     * Single shared starter; its constructor is private, so starts go through this instance or
     * launchRegister, and both put the isBuy extra that initData reads.
     */
    public static final RegisterActivity.Launcher launcher = new RegisterActivity.Launcher();

    /**
     * Copied from the isBuy intent extra in initData, and false when the extra is absent. When
     * true, a successful sign-in by a user whose isVip is 0 continues to VipActivity, and the flag
     * is also handed on to LoginActivity.
     */
    private boolean buyRequested;
    /**
     * Created on first use by findCachedView; maps a view id, boxed as Integer, to the view found
     * for it so that repeated lookups skip findViewById.
     */
    private HashMap viewCache;
    // registered while the screen is created; RESULT_OK from the login page closes this page too
    private final ActivityResultLauncher<Intent> loginResult = LoginActivity.launcher.register(this);

    /**
     * Static entry points that the anonymous callbacks below use to reach this activity's private
     * methods and flag; each one only delegates to the matching member of the given activity.
     */
    public static final void forwardWechatCode(RegisterActivity activity, String code) {
        activity.fetchWechatToken(code);
    }

    public static final void forwardWechatToken(RegisterActivity activity, String openId, String token) {
        activity.fetchWechatUserInfo(openId, token);
    }

    public static final void dismissLoading(RegisterActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static final boolean isBuyRequested(RegisterActivity activity) {
        return activity.buyRequested;
    }

    public static final void forwardLogin(RegisterActivity activity, String account, String password) {
        activity.loginWithPassword(account, password);
    }

    public static final void forwardWechatUser(RegisterActivity activity, WechatUserInfo userInfo) {
        activity.registerWithWechat(userInfo);
    }

    public static final void showTipAt(RegisterActivity activity, View anchor, String message) {
        activity.showTip(anchor, message);
    }

    /**
     * Checks the sign-up form in a fixed order and stops at the first failure, which is shown as a
     * tip on the agreement row. The order is: account empty, account under 6 characters, password
     * empty, password under 6 characters, confirmation different from the password, agreement box
     * not ticked. Only when all pass is registerAccount called, so account "abc123" with "secret1"
     * typed twice and the box ticked is sent to the server.
     */
    private final void validateAndLogin() {
        EditText input = (EditText) this.findCachedView(ViewIds.et_account);
        String account = input.getText().toString();
        if (account.length() == 0) {
            LinearLayout anchor = (LinearLayout)this.findCachedView(ViewIds.agreeLayout);
            String message = "请输入账号";
            this.showErrorTip(anchor, message);
        } else if (account.length() < 6) {
            LinearLayout anchor = (LinearLayout)this.findCachedView(ViewIds.agreeLayout);
            String message = "账号的长度不能少于6个字符";
            this.showErrorTip(anchor, message);
        } else {
            input = (EditText) this.findCachedView(ViewIds.et_password);
            String password = input.getText().toString();
            if (password.length() == 0) {
                LinearLayout anchor = (LinearLayout)this.findCachedView(ViewIds.agreeLayout);
                String message = "请输入密码";
                this.showErrorTip(anchor, message);
            } else if (password.length() < 6) {
                LinearLayout anchor = (LinearLayout)this.findCachedView(ViewIds.agreeLayout);
                String message = "密码的长度不能少于6个字符";
                this.showErrorTip(anchor, message);
            } else {
                input = (EditText) this.findCachedView(ViewIds.et_password1);
                String confirm = input.getText().toString();
                // Exact, case-sensitive comparison; lengths are checked only on the first
                // password, so the confirmation just has to equal it.
                if (!password.equals(confirm)) {
                    LinearLayout anchor = (LinearLayout)this.findCachedView(ViewIds.agreeLayout);
                    String message = "密码不一致";
                    this.showErrorTip(anchor, message);
                } else {
                    ImageView agreeView = (ImageView)findCachedView(ViewIds.agree);
                    // The agreement state is held by the checkbox image's selected flag, which
                    // onItemBtnClick toggles, and not by a field.
                    if (agreeView.isSelected()) {
                        this.registerAccount(account, password);
                    } else {
                        LinearLayout anchor = (LinearLayout)this.findCachedView(ViewIds.agreeLayout);
                        String message = "请阅读并勾选用户协议";
                        this.showErrorTip(anchor, message);
                    }
                }
            }
        }
    }


    /**
     * Sets up the top bar with a back button that finishes the page and a text button that opens
     * the password login page. It then makes the bar transparent, registers the app id with the
     * WeChat SDK and reads the isBuy extra.
     */
    @Override
    protected void initData() {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        Button rightButton = ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        rightButton.setTextColor(Color.parseColor("#212832"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginActivity.Launcher loginLauncher = LoginActivity.launcher;
                RegisterActivity activity = RegisterActivity.this;
                // Launched through loginResult so the login page's result comes back to this
                // activity, and the buy flag is passed on so the login page gets the same VIP
                // decision.
                loginLauncher.launch(activity, activity.loginResult, RegisterActivity.isBuyRequested(activity));
            }
        });
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
        // Registers the app id with the WeChat SDK; startWechatLogin later initialises WeChatLogin
        // with the same id.
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        this.buyRequested = this.getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * First step of the WeChat chain, called with the authorization code from WeChatLogin's
     * success callback. It shows the loading dialog, exchanges the code at WeChat's OAuth
     * access_token endpoint and passes openid and access_token on to fetchWechatUserInfo. The
     * dialog is dismissed here only when the request fails; on success it stays up for the later
     * steps.
     */
    private final void fetchWechatToken(String code) {
        this.showLoading("正在登录...");
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
        Object[] args = new Object[]{"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code};
        // String.format fills the three %s placeholders in order: app id, secret, then code.
        url = String.format(url, args);
        // RxLife.to(this) ties the subscription to this activity's lifecycle.
        ObservableLife<WechatLoginModel> observable = RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.to(this));
        observable.subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel model) {
                RegisterActivity.forwardWechatToken(RegisterActivity.this, model.openid, model.access_token);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second step: fetches the WeChat profile for this token and openid, with lang set to zh_CN.
     * Errors come back in the response body, so a non-empty errcode ends the chain with a toast
     * and dismisses the dialog. A null or empty errcode counts as success, and the profile goes to
     * registerWithWechat.
     */
    private final void fetchWechatUserInfo(String openId, String token) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";
        Object[] args = new Object[]{token, openId};
        url = String.format(url, args);
        ObservableLife<WechatUserInfo> observable = RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.to(this));
        observable.subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo response) {
                CharSequence errcode = response.errcode;
                if (errcode != null) {
                    if (!(errcode.length() == 0)) {
                        Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                        RegisterActivity.dismissLoading(RegisterActivity.this);
                        return;
                    }
                }

                RegisterActivity.forwardWechatUser(RegisterActivity.this, response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logs in at api/dologin with the MD5 of the given password. It never shows a loading dialog
     * itself and only dismisses one; when reached from registerWithWechat, that dialog is the one
     * left up by the WeChat chain. On code 200 the server's user is saved with the sent hash as
     * its password. Otherwise the server's msg is shown on the agreement row, or a generic network
     * error when msg is empty.
     */
    private final void loginWithPassword(String account, String password) {
        // Held in a final local so the success callback stores the same hash that was sent.
        final String loginPassword = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", loginPassword);
        ObservableLife<ApiModel> observable = request.asClass(ApiModel.class).to(RxLife.to(this));
        observable.subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(loginPassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // Only users who came here to buy and whose isVip is 0 go on to VipActivity;
                    // the page finishes in both cases.
                    if (RegisterActivity.isBuyRequested(RegisterActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else {
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
                    } else {
                        RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), apiModel.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Posts the validated account and the MD5 of the password to api/doRegister with loginType 1,
     * under the loading dialog shown first. Code 200 signs the new user in locally, and code 1 is
     * reported as the account already existing. Any other code shows the server's msg, or a
     * network error when msg is empty. The dialog is dismissed before any branch runs.
     */
    private final void registerAccount(String account, String password) {
        this.showLoading("请稍后...");
        final String registerPassword = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", registerPassword);
        request.add("loginType", "1");
        ObservableLife<ApiModel> observable = request.asClass(ApiModel.class).to(RxLife.to(this));
        observable.subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(registerPassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.isBuyRequested(RegisterActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), "账号已存在");
                } else if(!TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), apiModel.getMsg());
                } else {
                    RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Last step of the WeChat chain: registers with loginType 2, sending the openid as username,
     * its MD5 as password and the WeChat nickname. On code 1, loginWithPassword gets the openid
     * for both fields and hashes it the same way, so credentials match those sent at registration.
     * That branch leaves the dialog up for loginWithPassword to dismiss, which is why the dismiss
     * calls sit inside the other branches instead of at the top.
     */
    private final void registerWithWechat(WechatUserInfo userInfo) {
        final String wechatPassword = Md5Util.md5(userInfo.openid);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", userInfo.openid);
        request.add("pwd", wechatPassword);
        request.add("loginType", "2");
        request.add("nickName", userInfo.nickname);

        ObservableLife<ApiModel> observable = request.asClass(ApiModel.class).to(RxLife.to(this));
        observable.subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                if (apiModel.getCode() == 200) {
                    RegisterActivity.dismissLoading(RegisterActivity.this);
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(wechatPassword);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.isBuyRequested(RegisterActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    // account already exists: log in with the openid as both account and password
                    RegisterActivity.this.loginWithPassword(userInfo.openid, userInfo.openid);
                } else {
                    RegisterActivity.dismissLoading(RegisterActivity.this);
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
                    } else {
                        RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), apiModel.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                RegisterActivity.showTipAt(RegisterActivity.this, (LinearLayout) findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Returns the view for id and searches the layout only on a cache miss. A search that finds
     * nothing stores null; since get then returns null again, the next call searches again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }


    /**
     * Single click handler for the page, which matches the clicked view against cached views. Each
     * of the two eye buttons flips its own selected state, icon and its password field's
     * transformation, then falls through to the cursor step at the end. HideReturns shows the
     * text, while Password masks it. Every other branch returns early, and a view that matches
     * nothing is ignored.
     */
    public final void onItemBtnClick(View view) {
        int passwordOpId = ViewIds.passwordOp;
        int editId;
        if (view.equals(findCachedView(passwordOpId))) {
            ImageButton passwordOp = (QMUIAlphaImageButton) findCachedView(passwordOpId);
            passwordOp.setSelected(!passwordOp.isSelected());
            EditText passwordInput;
            TransformationMethod method;
            if (passwordOp.isSelected()) {
                ((QMUIAlphaImageButton) findCachedView(passwordOpId)).setImageResource(R.mipmap.login_password_show);
                passwordInput = (EditText) findCachedView(ViewIds.et_password);
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                ((QMUIAlphaImageButton) findCachedView(passwordOpId)).setImageResource(R.mipmap.login_password_hide);
                passwordInput = (EditText) findCachedView(ViewIds.et_password);
                method = PasswordTransformationMethod.getInstance();
            }
            passwordInput.setTransformationMethod(method);
            // Remembered so the shared cursor step below acts on the field whose visibility just
            // changed.
            editId = ViewIds.et_password;
        } else {
            int password1OpId = ViewIds.password1Op;
            // Any view other than the second eye button is dispatched in this block and returns,
            // so only the two eye branches reach the cursor step.
            if (!view.equals(findCachedView(password1OpId))) {
                if (view.equals(findCachedView(ViewIds.registerBtn))) {
                    validateAndLogin();
                    return;
                }
                if (view.equals(findCachedView(ViewIds.wechatLoginBtn))) {
                    startWechatLogin();
                    return;
                }
                // Tapping the agreement row flips the checkbox: selected shows login_checkbox_sel
                // and unselected shows login_checkbox_nor. validateAndLogin and startWechatLogin
                // read this selected flag.
                if (view.equals(findCachedView(ViewIds.agreeLayout))) {
                    ImageView agreeView = (ImageView) findCachedView(ViewIds.agree);
                    agreeView.setSelected(!agreeView.isSelected());
                    if (agreeView.isSelected()) {
                        agreeView.setImageResource(R.mipmap.login_checkbox_sel);
                        return;
                    }
                    agreeView.setImageResource(R.mipmap.login_checkbox_nor);
                    return;
                }
                // Opening either policy text also ticks the agreement box, then opens
                // PrivacyActivity with 0 for the first text and 1 for the second.
                if (view.equals(findCachedView(ViewIds.firstPolicyText))) {
                    ImageView agreeView = (ImageView) findCachedView(ViewIds.agree);
                    agreeView.setSelected(true);
                    agreeView.setImageResource(R.mipmap.login_checkbox_sel);
                    PrivacyActivity.starter.launch(this, 0);
                    return;
                }
                if (view.equals(findCachedView(ViewIds.secondPolicyText))) {
                    ImageView agreeView = (ImageView) findCachedView(ViewIds.agree);
                    agreeView.setSelected(true);
                    agreeView.setImageResource(R.mipmap.login_checkbox_sel);
                    PrivacyActivity.starter.launch(this, 1);
                }
                return;
            }
            ImageButton password1Op = (QMUIAlphaImageButton) findCachedView(password1OpId);
            password1Op.setSelected(!password1Op.isSelected());
            EditText passwordInput;
            TransformationMethod method;
            if (password1Op.isSelected()) {
                ((QMUIAlphaImageButton) findCachedView(password1OpId)).setImageResource(R.mipmap.login_password_show);
                passwordInput = (EditText) findCachedView(ViewIds.et_password1);
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                ((QMUIAlphaImageButton) findCachedView(password1OpId)).setImageResource(R.mipmap.login_password_hide);
                passwordInput = (EditText) findCachedView(ViewIds.et_password1);
                method = PasswordTransformationMethod.getInstance();
            }
            passwordInput.setTransformationMethod(method);
            editId = ViewIds.et_password1;
        }
        // keep the cursor at the end after toggling visibility
        ((EditText) findCachedView(editId)).setSelection(((EditText) findCachedView(editId)).length());
    }

    /**
     * Starts WeChat authorization only when the agreement box is ticked, and otherwise shows the
     * same agreement tip as the form. A success code goes to fetchWechatToken, while cancel and
     * error only show a toast; no loading dialog has been shown yet, so there is nothing to
     * dismiss.
     */
    private final void startWechatLogin() {
        ImageView agreeView = (ImageView)this.findCachedView(ViewIds.agree);
        if (!agreeView.isSelected()) {
            LinearLayout anchor = (LinearLayout)this.findCachedView(ViewIds.agreeLayout);
            String message = "请阅读并勾选用户协议";
            this.showErrorTip(anchor, message);
        } else {
            // WeChatLogin is initialised with the app id that initData registered before its
            // shared instance is used.
            WeChatLogin.init(this, "YOUR_WECHAT_APP_ID");
            WeChatLogin.getInstance().login(new WeChatLogin.LoginCallback() {
                @Override
                public void onSuccess(String code) {
                    RegisterActivity.forwardWechatCode(RegisterActivity.this, code);
                }

                @Override
                public void onCancel() {
                    Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError() {
                    Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Static shortcut to launcher.launch for callers that hold only a context.
     */
    public static final void launchRegister(Context context, boolean isBuy) {
        launcher.launch(context, isBuy);
    }

    /**
     * Holds the start logic behind the static launcher instance.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Starts RegisterActivity with the isBuy extra built from the pair passed to
         * AnkoInternals.internalStartActivity; a null context is ignored and nothing starts.
         */
        public final void launch(Context context, boolean isBuy) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", isBuy)});
            }
        }

    }
}
