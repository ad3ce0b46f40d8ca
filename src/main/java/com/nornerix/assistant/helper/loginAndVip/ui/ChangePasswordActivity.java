/*
 * Lets a signed-in user change the account password. A confirm tap reaches checkInput through
 * onItemBtnClick. checkInput checks the three fields in order and only then calls updatePassword,
 * which posts the old and new passwords, each passed through Md5Util.md5, to api/updatePsw. The
 * reply either saves the returned user with the new hash and closes the screen, or shows a tip on
 * the top bar. All view lookups go through findCachedViewById and its viewCache.
 */
package com.nornerix.assistant.helper.loginAndVip.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.loginAndVip.model.ApiModel;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.util.Md5Util;
import com.nornerix.assistant.helper.util.UserManager;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.RxHttp;
import rxhttp.RxHttpFormParam;

/**
 * 修改密码页面
 **/
public final class ChangePasswordActivity extends BaseActivity {

    /**
     * Both response callbacks in updatePassword call this first, so the loading dialog is closed
     * before any toast or tip appears.
     */
    public static final void hideProgress(ChangePasswordActivity changePasswordActivity) {
        changePasswordActivity.dismissLoadingDialog();
    }

    /**
     * Lets the callbacks show a message anchored on a view; every shown caller passes the top bar.
     */
    public static final void showTip(ChangePasswordActivity changePasswordActivity, View view,
                                     String message) {
        changePasswordActivity.showTip(view, message);
    }

    /**
     * Stops at the first failed rule and shows its message on the top bar. The rules are, in
     * order: empty old password, empty new password, new password under 6 characters, then a
     * confirmation that differs. For example, old "abc" with new "12345" stops at the length rule
     * before the confirmation is read. The old password only needs to be non-empty, and the method
     * returns before showErrorTip only when all rules pass.
     */
    private final void checkInput() {
        QMUITopBarLayout topBar;
        String message;
        EditText editText = (EditText) findCachedViewById(ViewIds.et_password);
        String oldPassword = editText.getText().toString();
        if (oldPassword.length() == 0) {
            topBar = (QMUITopBarLayout) findCachedViewById(ViewIds.topBar);
            message = "请输入旧密码";
        } else {
            EditText editText2 = (EditText) findCachedViewById(ViewIds.et_password1);
            String newPassword = editText2.getText().toString();
            if (newPassword.length() == 0) {
                topBar = (QMUITopBarLayout) findCachedViewById(ViewIds.topBar);
                message = "请输入新密码";
            } else if (newPassword.length() < 6) {
                topBar = (QMUITopBarLayout) findCachedViewById(ViewIds.topBar);
                message = "新密码的长度不能少于6个字符";
            } else {
                EditText editText3 = (EditText) findCachedViewById(ViewIds.et_password2);
                // String.equals compares every character, so a confirmation that differs only by
                // case or a trailing space is rejected.
                if (editText3.getText().toString().equals(newPassword)) {
                    updatePassword(oldPassword, newPassword);
                    return;
                } else {
                    topBar = (QMUITopBarLayout) findCachedViewById(ViewIds.topBar);
                    message = "密码不一致";
                }
            }
        }
        showErrorTip(topBar, message);
    }

    /**
     * Shows the loading dialog, which the callbacks below dismiss. The username is read from
     * UserManager's current user, so one must be stored before this runs. The new password's hash
     * is kept in encryptedPassword because the success callback writes that same value into the
     * saved user.
     */
    private final void updatePassword(String oldPassword, final String newPassword) {
        showLoading("请稍后...");
        final String encryptedPassword = Md5Util.md5(newPassword);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        UserManager userManager = UserManager.getInstance();
        User curUser = userManager.getCurUser();
        request.add("username", curUser.getUsername());
        request.add("oldPsw", Md5Util.md5(oldPassword));
        request.add("newPsw", encryptedPassword);
        // RxLife.to(this) binds the subscription to this activity's lifecycle.
        request.asClass(ApiModel.class).to(RxLife.to(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                ChangePasswordActivity.hideProgress(ChangePasswordActivity.this);
                // Only code 200 is success. In that case the server's user gets the new hash as
                // its password, is saved through UserManager, and the screen finishes.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(encryptedPassword);
                    UserManager.getInstance().saveUser(user);
                    ChangePasswordActivity.this.finish();
                    return;
                }
                // Any other code shows the server's message, or a generic network-error text when
                // that message is null or empty.
                if (TextUtils.isEmpty(apiModel.getMsg())) {
                    ChangePasswordActivity changePasswordActivity = ChangePasswordActivity.this;
                    ChangePasswordActivity.showTip(changePasswordActivity, (QMUITopBarLayout) changePasswordActivity.findCachedViewById(ViewIds.topBar), "网络异常，请重试！");
                    return;
                }
                ChangePasswordActivity changePasswordActivity2 = ChangePasswordActivity.this;
                ChangePasswordActivity.showTip(changePasswordActivity2, (QMUITopBarLayout) changePasswordActivity2.findCachedViewById(ViewIds.topBar), apiModel.getMsg());
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // Request or conversion errors end here; the throwable is not examined and a fixed
                // failure text is shown.
                ChangePasswordActivity.hideProgress(ChangePasswordActivity.this);
                ChangePasswordActivity changePasswordActivity = ChangePasswordActivity.this;
                ChangePasswordActivity.showTip(changePasswordActivity, (QMUITopBarLayout) changePasswordActivity.findCachedViewById(ViewIds.topBar), "密码修改失败");
            }
        });
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    /**
     * initData gives the top bar a back button that only finishes, with no result set, and sets
     * the bar's background alpha to 0 so that only its content shows.
     */
    @Override
    protected void initData() {
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChangePasswordActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);
    }

    /**
     * Maps a boxed view id to its view; created on the first lookup and never cleared.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view, or looks it up with findViewById and stores it. A null result is
     * stored too, but get then returns null again, so the next call repeats findViewById and a
     * view added later is still found.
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
     * Matches the clicked view against the cached buttons. Each eye button flips its own selected
     * state and the masking of its field: selected shows plain text with the show icon, unselected
     * masks it with the hide icon. So two taps on password1Op leave et_password1 masked again, and
     * only these three branches reach the cursor step at the end.
     */
    public final void onItemBtnClick(View view) {
        EditText editText;
        TransformationMethod transformationMethod;
        EditText editText2;
        if (view.equals((QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp))) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findCachedViewById(ViewIds.passwordOp);
            passwordOp.setSelected(!passwordOp.isSelected());
            if (passwordOp.isSelected()) {
                passwordOp.setImageResource(R.mipmap.login_password_show);
                EditText editText3 = (EditText) findCachedViewById(ViewIds.et_password);
                editText3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordOp.setImageResource(R.mipmap.login_password_hide);
                editText2 = (EditText) findCachedViewById(ViewIds.et_password);
                transformationMethod = PasswordTransformationMethod.getInstance();
                editText2.setTransformationMethod(transformationMethod);
            }
            editText = (EditText) findCachedViewById(ViewIds.et_password);
        } else if (view.equals((QMUIAlphaImageButton) findCachedViewById(ViewIds.password1Op))) {
            QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) findCachedViewById(ViewIds.password1Op);
            password1Op.setSelected(!password1Op.isSelected());
            if (password1Op.isSelected()) {
                password1Op.setImageResource(R.mipmap.login_password_show);
                EditText editText4 = (EditText) findCachedViewById(ViewIds.et_password1);
                editText4.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                password1Op.setImageResource(R.mipmap.login_password_hide);
                editText2 = (EditText) findCachedViewById(ViewIds.et_password1);
                transformationMethod = PasswordTransformationMethod.getInstance();
                editText2.setTransformationMethod(transformationMethod);
            }
            editText = (EditText) findCachedViewById(ViewIds.et_password1);
        } else if (view.equals((QMUIAlphaImageButton) findCachedViewById(ViewIds.password2Op))) {
            QMUIAlphaImageButton password2Op = (QMUIAlphaImageButton) findCachedViewById(ViewIds.password2Op);
            password2Op.setSelected(!password2Op.isSelected());
            if (password2Op.isSelected()) {
                password2Op.setImageResource(R.mipmap.login_password_show);
                EditText editText5 = (EditText) findCachedViewById(ViewIds.et_password2);
                editText5.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                password2Op.setImageResource(R.mipmap.login_password_hide);
                editText2 = (EditText) findCachedViewById(ViewIds.et_password2);
                transformationMethod = PasswordTransformationMethod.getInstance();
                editText2.setTransformationMethod(transformationMethod);
            }
            editText = (EditText) findCachedViewById(ViewIds.et_password2);
        } else {
            // The confirm button runs checkInput; any other view is ignored.
            if (view.equals((QMUIAlphaImageButton) findCachedViewById(ViewIds.confirmBtn))) {
                checkInput();
                return;
            }
            return;
        }
        // keep the cursor at the end after switching the transformation
        editText.setSelection(editText.length());
    }
}
