/*
 * Shows the current user's profile and membership state, and handles the account actions on that
 * screen. initData sets up the top bar and then fills the name rows and the VIP rows from the user
 * held by UserManager. btnClick sends taps to one of four actions: changing the password, opening
 * the VIP page, logging out, or a confirmation dialog that leads to a form POST deleting the
 * account. Logout and a successful deletion both call UserManager.logout, post a UserEvent on the
 * default EventBus and close the screen. Returning from the VIP page with RESULT_OK runs the VIP
 * fill step again.
 */
package com.nornerix.assistant.helper.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.entity.event.UserEvent;
import com.nornerix.assistant.helper.loginAndVip.model.AdConfigModel;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.util.UserManager;
import com.nornerix.assistant.helper.util.VipTypeUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;
import rxhttp.RxHttp;
import rxhttp.RxHttpFormParam;

/**
 * 用户信息界面
 */
public final class UserActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    /**
     * updateUserInfo runs only here, so the name rows are not refreshed while the screen stays
     * open; the VIP rows are refreshed again after a successful return from the VIP page.
     */
    @Override
    protected void initData() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            // The back button finishes without setting a result.
            public final void onClick(View it) {
                finish();
            }
        });
        updateUserInfo();
        updateVipInfo();
    }

    /**
     * Looks up each id once and keeps the view in viewCache, creating the map on first use. A
     * missing id stores null, and because get then returns null the lookup is retried on the next
     * call. Callers cast the result to the widget type they expect, so a wrong id shows up there
     * as a ClassCastException.
     */
    public View getCachedView(int id) {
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
     * Static bridge that lets the confirm action run the private deletion flow.
     */
    public static final void onDeleteConfirmed(UserActivity activity) {
        activity.deleteAccount();
    }

    /**
     * Posts the current user's username, password and an app id as a form to api/delAccount and
     * reads the reply as an AdConfigModel, of which only the code is checked. A loading dialog is
     * shown first, and both the success callback and the error callback hide it. RxLife binds the
     * subscription to this activity, so a reply that arrives after the screen is destroyed is not
     * delivered.
     */
    private void deleteAccount() {
        showLoading("");
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        // Both reads assume a current user is set, since a null user would throw on getUsername or
        // getPassword.
        UserManager currentUserManager = UserManager.getInstance();
        User curUser = currentUserManager.getCurUser();
        request.add("username", curUser.getUsername());
        request.add("appid", "YOUR_APP_ID");
        UserManager currentUserManager2 = UserManager.getInstance();
        User curUser2 = currentUserManager2.getCurUser();
        request.add("password", curUser2.getPassword());
        request.asClass(AdConfigModel.class).to(RxLife.to(this)).subscribe(
                new Consumer<AdConfigModel>() {
                    @Override
                    public final void accept(AdConfigModel apiModel) {
                        UserActivity.hideProgress(UserActivity.this);
                        // Only code 200 counts as success; any other code leaves the session
                        // alone, keeps the screen open and shows a failure toast.
                        if (apiModel.getCode() == 200) {
                            // logout runs before the UserEvent is posted, so subscribers handle
                            // the event after it; finish comes last.
                            UserManager.getInstance().logout();
                            EventBus.getDefault().post(new UserEvent());
                            Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable th) {
                        // Network and parse errors end here and show the same failure toast as a
                        // non-200 code.
                        hideProgress(UserActivity.this);
                        Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Static bridge that lets both callbacks close the loading dialog.
     */
    public static final void hideProgress(UserActivity activity) {
        activity.dismissLoadingDialog();
    }

    /**
     * The title holds the warning that deletion is permanent and that membership benefits are lost
     * with it; the cancel button only closes the dialog.
     */
    private void showDeleteDialog() {
        final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(context);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", DismissCancelListener.instance);
        builder.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                // The confirmation closes before deletion starts, so the loading dialog does not
                // appear over it.
                dialog.dismiss();
                UserActivity.onDeleteConfirmed(UserActivity.this);
            }
        });
        builder.show();
    }

    /**
     * Login type "1" shows the username in both name rows and shows the change-password row. Any
     * other type, null included, shows the nickname and hides that row.
     */
    private void updateUserInfo() {
        UserManager currentUserManager = UserManager.getInstance();
        User user = currentUserManager.getCurUser();
        if ("1".equals(user.getLoginType())) {
            TextView textView = (TextView) getCachedView(ViewIds.username);
            textView.setText(user.getUsername());
            TextView textView2 = (TextView) getCachedView(ViewIds.nick);
            textView2.setText(user.getUsername());
            RelativeLayout relativeLayout = (RelativeLayout) getCachedView(ViewIds.changePassword);
            relativeLayout.setVisibility(View.VISIBLE);
            return;
        }
        TextView textView3 = (TextView) getCachedView(ViewIds.username);
        textView3.setText(user.getNickName());
        TextView textView4 = (TextView) getCachedView(ViewIds.nick);
        textView4.setText(user.getNickName());
        RelativeLayout relativeLayout2 = (RelativeLayout) getCachedView(ViewIds.changePassword);
        relativeLayout2.setVisibility(View.GONE);
    }

    private void updateVipInfo() {
        UserManager currentUserManager = UserManager.getInstance();
        User user = currentUserManager.getCurUser();
        UserManager currentUserManager2 = UserManager.getInstance();
        // Membership status comes from UserManager.isVip, while the type and the remaining days
        // come from the user object.
        if (currentUserManager2.isVip()) {
            TextView textView = (TextView) getCachedView(ViewIds.continueVip);
            textView.setVisibility(View.GONE);
            TextView textView2 = (TextView) getCachedView(ViewIds.vipState);
            textView2.setText("已开通会员");
            TextView textView3 = (TextView) getCachedView(ViewIds.vipType);
            textView3.setText(VipTypeUtil.getVipName(user.getVipType()));
            // Type "0" shows the days as long-term and leaves the visibility of limitDayLayout
            // unchanged. An empty or null day string hides the days row. Otherwise the row is
            // shown with the day string as it is.
            if ("0".equals(user.getVipType())) {
                TextView textView4 = (TextView) getCachedView(ViewIds.vipAvailableDays);
                textView4.setText("长期");
                return;
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout relativeLayout = (RelativeLayout) getCachedView(ViewIds.limitDayLayout);
                relativeLayout.setVisibility(View.GONE);
                return;
            } else {
                RelativeLayout relativeLayout2 = (RelativeLayout) getCachedView(ViewIds.limitDayLayout);
                relativeLayout2.setVisibility(View.VISIBLE);
                TextView textView5 = (TextView) getCachedView(ViewIds.vipAvailableDays);
                textView5.setText(user.getVipDay());
                return;
            }
        } else {
            // Non-members see the continue button, the plain-user type and 0 days; this branch
            // does not change the visibility of limitDayLayout.
            TextView textView6 = (TextView) getCachedView(ViewIds.continueVip);
            textView6.setVisibility(View.VISIBLE);
            TextView textView7 = (TextView) getCachedView(ViewIds.vipState);
            textView7.setText("未开通会员");
            TextView textView8 = (TextView) getCachedView(ViewIds.vipType);
            textView8.setText("普通用户");
            TextView textView9 = (TextView) getCachedView(ViewIds.vipAvailableDays);
            textView9.setText("0");
        }
    }

    /**
     * Static bridge that the VIP result callback uses to re-render the membership rows.
     */
    public static final void onVipPurchased(UserActivity activity) {
        activity.updateVipInfo();
    }

    /**
     * Finds out which view was tapped by comparing it with the cached views of the four actions; a
     * view that matches none of them is ignored.
     */
    public final void btnClick(View view) {
        if (view.equals((RelativeLayout) getCachedView(ViewIds.changePassword))) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (view.equals((TextView) getCachedView(ViewIds.continueVip))) {
            // Launched through vipLauncher instead of startActivity so the VIP rows refresh when
            // the page returns RESULT_OK.
            vipLauncher.launch(new Intent(this, VipActivity.class));
        } else if (view.equals((TextView) getCachedView(ViewIds.logout))) {
            // Logging out makes no request here, unlike account deletion.
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (view.equals((TextView) getCachedView(ViewIds.deleteAccount))) {
            showDeleteDialog();
        }
    }

    // Opens the VIP page; refreshes the VIP info when it returns RESULT_OK.
    private final ActivityResultLauncher<Intent> vipLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public final void onActivityResult(ActivityResult result) {
                    // Any other result code, including the user backing out, leaves the VIP rows
                    // as they were.
                    if (result.getResultCode() == RESULT_OK) {
                        UserActivity.onVipPurchased(UserActivity.this);
                    }
                }
            });

    /**
     * Map from view id to looked-up view; getCachedView creates it on first use and is the only
     * code that reads or writes it.
     */
    private HashMap viewCache;
}
