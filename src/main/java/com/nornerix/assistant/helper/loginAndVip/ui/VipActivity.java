/*
 * Shows three membership plans, loads their prices from the server, takes a WeChat payment for the
 * chosen plan, then reports the order to the server and saves the resulting user. initData marks
 * the first plan selected and calls loadVipPrices, which fills vipList; when exactly three plans
 * arrive, updatePriceViews writes them into the cached views. A tap on the open button reads the
 * selected price, converts it to cents and hands it to startWechatPay; a payment result code of 0
 * leads to updateVip. The success and error callbacks of updateVip share retryCount and resend
 * after one second until it reaches zero, then save a locally marked VIP user through onVipOpened.
 */
package com.nornerix.assistant.helper.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.nornerix.assistant.helper.App;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.activity.PrivacyActivity;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.ad.AdConfig;
import com.nornerix.assistant.helper.loginAndVip.model.ApiModel;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.loginAndVip.model.VipConfigModel;
import com.nornerix.assistant.helper.loginAndVip.model.VipGoodsModel;
import com.nornerix.assistant.helper.loginAndVip.wechatpay.OnRequestListener;
import com.nornerix.assistant.helper.loginAndVip.wechatpay.WechatModel;
import com.nornerix.assistant.helper.loginAndVip.wechatpay.WechatPayTools;
import com.nornerix.assistant.helper.util.UserManager;
import com.nornerix.assistant.helper.util.VipTypeUtil;
import com.nornerix.assistant.helper.util.DecimalUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rxhttp.RxHttp;
import rxhttp.RxHttpFormParam;

public final class VipActivity extends BaseActivity {
    /**
     * Plans returned by the server, appended by loadVipPrices and read by updatePriceViews and
     * findSelectedPrice, which match items by product name.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Product name of the selected plan, always one of the three plan literals; set to the first
     * plan in initData and changed by viewClick. It picks the price, the order description and the
     * type code sent to the server.
     */
    private String vipType;
    /**
     * Retries left for updateVip, reset to 3 before each payment. Both callbacks decrement it, so
     * one order gets at most four requests: the first plus three retries, e.g. 3→2→1→0, then the
     * fallback path.
     */
    private int retryCount = 3;
    /**
     * Raw map from view id to view, created lazily by findViewCached.
     */
    private HashMap viewCache;

    /**
     * Math.random() is in [0,1), so (r*9+1)*1000 lies in [1000,10000) and the cast gives 1000 to
     * 9999. For example r=0.5 gives 5500 and an order number like "<millis>_5500_<channel>".
     */
    private String generateOrderNo() {
        int code = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "_" + code + "_" + getString(R.string.channel);
    }

    /**
     * Reads the package name through PackageInfo; on any exception it prints the stack trace and
     * returns null, and that value goes straight into WechatModel.
     */
    private String getAppPackageName() {
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(App.getInstance().getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linear search of vipList for the first item whose product name equals vipType. Returns its
     * price string, or null when nothing matches, for example before prices have loaded.
     */
    @Nullable
    private String findSelectedPrice() {
        for (int i = 0, n = vipList.size(); i < n; i++) {
            VipGoodsModel model = vipList.get(i);
            if (vipType.equals(model.getProductName())) {
                return model.getProductPrice();
            }
        }
        return null;
    }

    /**
     * Binding the request with RxLife ties it to this activity's lifecycle. A 200 response with
     * exactly three plans fills the price views; an empty or wrongly sized list, or a request
     * error, shows the retry/exit dialog.
     */
    private void loadVipPrices() {
        showLoading("请稍后...");
        RxHttpFormParam postParam = RxHttp.postForm("api/queryVipPriceByKey");
        postParam.add("key", "YOUR_WECHAT_APP_ID");
        ((ObservableLife) postParam.asClass(VipConfigModel.class).to(RxLife.to(this))).subscribe(new Consumer<VipConfigModel>() {
                      @Override
                      public final void accept(VipConfigModel apiModel) {
                          if (apiModel.getCode() == 200) {
                              Collection<VipGoodsModel> tmpList = apiModel.getObj();
                              if (!tmpList.isEmpty()) {
                                  vipList.addAll(tmpList);
                                  // One plan per slot in the layout, so the count must be exactly
                                  // three; any other count shows the failure dialog.
                                  if (vipList.size() == 3) {
                                      updatePriceViews();
                                  } else {
                                      showLoadFailedDialog();
                                  }
                              } else {
                                  showLoadFailedDialog();
                              }
                              dismissLoading();
                          }
                      }
                  },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Transport or parse errors hide the loading view before offering retry or
                        // exit.
                        dismissLoading();
                        showLoadFailedDialog();
                    }
                });
    }

    /**
     * Sends the current user's credentials, the numeric code that VipTypeUtil gives for vipType,
     * and the order number. A current user must exist. Both callbacks keep orderNo, so every retry
     * resends the same order.
     */
    private void updateVip(final String orderNo) {
        RxHttpFormParam postParam = RxHttp.postForm("api/updateVip");
        postParam.add("appid", "YOUR_APP_ID");
        postParam.add("username", UserManager.getInstance().getCurUser().getUsername());
        postParam.add("psw", UserManager.getInstance().getCurUser().getPassword());
        postParam.add("vipType", VipTypeUtil.getVipTypeCode(vipType));
        postParam.add("orderNo", orderNo);
        ((ObservableLife) postParam.asClass(ApiModel.class).to(RxLife.to(VipActivity.this))).subscribe(new UpdateVipCallback<>(this, orderNo),
                new UpdateVipErrorCallback<>(this, orderNo));
    }

    /**
     * The dialog can't be dismissed by back or by touching outside, so the user must choose: exit
     * closes the activity, retry dismisses the dialog and calls loadVipPrices again.
     */
    private void showLoadFailedDialog() {
        QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("会员数据加载失败");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.addAction("退出", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                finish();
            }
        });
        dialogBuilder.addAction(0, "重试", 0, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                loadVipPrices();
            }
        });
        dialogBuilder.create(R.style.QMUI_Dialog)
                .show();
    }

    /**
     * Handles the updateVip response. It is a static class that holds the activity explicitly, and
     * RetryUpdateVipTask reads its fields to resend.
     */
    private static class UpdateVipCallback<T> implements Consumer<ApiModel> {

        private final VipActivity vipActivity;
        private final String orderNo;

        UpdateVipCallback(VipActivity vipActivity, String o) {

            this.vipActivity = vipActivity;
            orderNo = o;
        }

        @Override
        public final void accept(ApiModel apiModel) {
            User user;
            vipActivity.dismissLoading();
            // On code 200 the server's user becomes the saved user, with the current user's
            // password copied onto it before saving.
            if (apiModel.getCode() == 200) {
                user = apiModel.getObj();
                User exists = UserManager.getInstance().getCurUser();
                user.setPassword(exists.getPassword());
            } else {
                // While retries remain, it decrements, posts a resend one second later on the top
                // bar's handler and returns, so onVipOpened is not reached on this pass.
                if (vipActivity.retryCount > 0) {
                    vipActivity.retryCount--;
                    ((QMUITopBarLayout) vipActivity.findViewCached(ViewIds.topBar)).postDelayed(new RetryUpdateVipTask(this), 1000);
                    return;
                } else {
                    vipActivity.dismissLoading();
                }
                // Retries are used up, so the current user is marked VIP locally with the type
                // code, the order number and the open-failed flag, which keeps a record of the
                // paid order.
                user = UserManager.getInstance().getCurUser();
                user.setIsVip(1);
                user.setVipType(VipTypeUtil.getVipTypeCode(vipActivity.vipType));
                user.setOrderNo(orderNo);
                user.setOpenVipFaild(true);
            }
            // Both the server and local paths finish by saving the user and closing the activity.
            vipActivity.onVipOpened(user);
        }
    }

    /**
     * Posted by UpdateVipCallback after a non-200 reply; it calls updateVip again with the same
     * order number.
     */
    private static class RetryUpdateVipTask implements Runnable {
        private final UpdateVipCallback callback;

        RetryUpdateVipTask(UpdateVipCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            callback.vipActivity.updateVip(callback.orderNo);
        }
    }

    /**
     * Applies the same retry policy to request errors. It shares retryCount with
     * UpdateVipCallback, so mixed failures draw from one budget of three.
     */
    private static class UpdateVipErrorCallback<T> implements Consumer<Throwable> {
        private final VipActivity vipActivity;
        private final String orderNo;

        UpdateVipErrorCallback(VipActivity vipActivity, String o) {
            this.vipActivity = vipActivity;
            this.orderNo = o;
        }

        @Override
        public final void accept(Throwable throwable) {
            // Loading is hidden first, so a delayed retry runs with no loading view.
            vipActivity.dismissLoading();
            if (vipActivity.retryCount > 0) {
                vipActivity.retryCount--;
                ((QMUITopBarLayout) vipActivity.findViewCached(ViewIds.topBar)).postDelayed(new RetryUpdateVipErrorTask(this), 1000);
            } else {
                // With no retries left, the result matches the non-200 fallback: the user is
                // marked VIP locally with the open-failed flag and saved.
                vipActivity.dismissLoading();
                User user = UserManager.getInstance().getCurUser();
                user.setIsVip(1);
                user.setVipType(VipTypeUtil.getVipTypeCode(vipActivity.vipType));
                user.setOrderNo(orderNo);
                user.setOpenVipFaild(true);
                vipActivity.onVipOpened(user);
            }
        }
    }

    /**
     * Posted by UpdateVipErrorCallback; it calls updateVip again with the same order number.
     */
    private static class RetryUpdateVipErrorTask implements Runnable {
        private final UpdateVipErrorCallback callback;

        RetryUpdateVipErrorTask(UpdateVipErrorCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            callback.vipActivity.updateVip(callback.orderNo);
        }
    }

    /**
     * Receives the payment result and reposts it with runOnUiThread, so the task can touch views
     * whatever thread calls onCallback.
     */
    private static class WechatPayCallback implements OnRequestListener {
        private final VipActivity vipActivity;
        private final String orderNo;

        WechatPayCallback(VipActivity vipActivity, String orderNo) {
            this.vipActivity = vipActivity;
            this.orderNo = orderNo;
        }

        @Override
        public void onCallback(int code, String message) {
            vipActivity.runOnUiThread(new WechatPayResultTask(this, code, message));
        }
    }

    /**
     * 微信支付结果回调
     */
    private static class WechatPayResultTask implements Runnable {
        private final int code;
        private final String message;
        private final WechatPayCallback callback;

        WechatPayResultTask(WechatPayCallback callback, int code, String message) {
            this.callback = callback;
            this.code = code;
            this.message = message;
        }

        @Override
        public final void run() {
            // Code 0 leads on to reporting the order to the server; any other code hides loading
            // and shows the returned message on the top bar.
            if (code == 0) {
                callback.vipActivity.updateVip(callback.orderNo);
            } else {
                callback.vipActivity.dismissLoading();
                callback.vipActivity.showTip(((QMUITopBarLayout) callback.vipActivity.findViewCached(ViewIds.topBar)), message);
            }
        }
    }

    /**
     * total is in cents. The order number is made once and goes to both the payment request and,
     * through WechatPayCallback, to updateVip. The order description is the plan's name label
     * followed by "-" and the app name.
     */
    private void startWechatPay(int total) {

        String sn = generateOrderNo();
        if (TextUtils.isEmpty(sn)) {
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        WechatModel wechatModel = null;
        switch (vipType) {
            case "永久会员":
                wechatModel = new WechatModel(sn, String.valueOf(total), ((TextView) findViewCached(ViewIds.name1)).getText() + "-" + getString(R.string.app_name), getAppPackageName(), "https://www.baidu.com/");
                break;
            case "年度会员":
                wechatModel = new WechatModel(sn, String.valueOf(total), ((TextView) findViewCached(ViewIds.name2)).getText() + "-" + getString(R.string.app_name), getAppPackageName(), "https://www.baidu.com/");
                break;
            case "月度会员":
                wechatModel = new WechatModel(sn, String.valueOf(total), ((TextView) findViewCached(ViewIds.name3)).getText() + "-" + getString(R.string.app_name), getAppPackageName(), "https://www.baidu.com/");
                break;
        }
        // Reached only when vipType matches none of the three plan names.
        if (wechatModel == null) {
            finish();
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }

        //开始支付
        showLoading("正在支付，请稍后...");
        {
            // Each new payment starts with a fresh retry budget for its updateVip calls.
            retryCount = 3;
        }
        WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID", "YOUR_MCH_ID", "YOUR_API_KEY", wechatModel, new WechatPayCallback(this, sn));
    }

    /**
     * Saves the user, clears the static ad flag, returns RESULT_OK to the caller and closes the
     * activity.
     */
    private void onVipOpened(User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserManager.getInstance().saveUser(user);
        AdConfig.adEnabled = false;
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Integer ids are boxed as map keys. A missing view is stored as null and looked up again on
     * the next call, because only a non-null entry skips findViewById.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    /**
     * Makes the top bar transparent, adds a back button that closes the screen, selects the first
     * plan, strikes through the original prices, then starts the price load.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void initData() {

        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        vipType = "永久会员";
        findViewCached(ViewIds.vipLayout1).setSelected(true);
        TextView textView = (TextView) findViewCached(ViewIds.originalPrice1);
        // OR-ing keeps the existing paint flags and adds only the strike-through.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView textView2 = (TextView) findViewCached(ViewIds.originalPrice2);
        textView2.setPaintFlags(textView2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView textView3 = (TextView) findViewCached(ViewIds.originalPrice3);
        textView3.setPaintFlags(textView3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        loadVipPrices();
    }

    /**
     * 价格显示
     */
    @SuppressLint("SetTextI18n")
    private void updatePriceViews() {
        for (int i = 0, n = vipList.size(); i < n; i++) {
            VipGoodsModel vipGoodsModel = vipList.get(i);
            String pName = vipGoodsModel.getProductName();
            if (null != pName) {
                switch (pName) {
                    case "永久会员": {
                        ((TextView) findViewCached(ViewIds.name1)).setText(vipGoodsModel.getProductName());
                        ((TextView) findViewCached(ViewIds.price1)).setText("¥" + vipGoodsModel.getProductPrice());
                        ((TextView) findViewCached(ViewIds.originalPrice1)).setText("¥" + vipGoodsModel.getProductOriginalPrice());
                    }
                    break;
                    case "年度会员": {
                        ((TextView) findViewCached(ViewIds.name2)).setText(vipGoodsModel.getProductName());
                        ((TextView) findViewCached(ViewIds.price2)).setText("¥" + vipGoodsModel.getProductPrice());
                        ((TextView) findViewCached(ViewIds.originalPrice2)).setText("¥" + vipGoodsModel.getProductOriginalPrice());
                        ((TextView) findViewCached(ViewIds.priceDesc2)).setText(DecimalUtil.divide(Double.parseDouble(vipGoodsModel.getProductPrice()), 365, 2) + "/天");
                    }
                    break;
                    case "月度会员": {
                        ((TextView) findViewCached(ViewIds.name3)).setText(vipGoodsModel.getProductName());
                        ((TextView) findViewCached(ViewIds.price3)).setText("¥" + vipGoodsModel.getProductPrice());
                        ((TextView) findViewCached(ViewIds.originalPrice3)).setText("¥" + vipGoodsModel.getProductOriginalPrice());
                        ((TextView) findViewCached(ViewIds.priceDesc3)).setText(DecimalUtil.divide(Double.parseDouble(vipGoodsModel.getProductPrice()), 30, 2) + "/天");
                    }
                }
            }
        }

        // Refreshes the open button from the price text just written for the selected slot, giving
        // labels like "¥68  开通VIP".
        switch (vipType) {
            case "永久会员":
                ((TextView) findViewCached(ViewIds.openVip)).setText(((TextView) findViewCached(ViewIds.price1)).getText() + "  开通VIP");
                break;
            case "年度会员":
                ((TextView) findViewCached(ViewIds.openVip)).setText(((TextView) findViewCached(ViewIds.price2)).getText() + "  开通VIP");
                break;
            case "月度会员":
                ((TextView) findViewCached(ViewIds.openVip)).setText(((TextView) findViewCached(ViewIds.price3)).getText() + "  开通VIP");
                break;
        }
    }

    /**
     * Finds the tapped control by comparing it with each cached view. Selecting a plan updates
     * vipType, the button label, the selected states and the backgrounds; the first slot uses its
     * own normal background image.
     */
    @SuppressLint("SetTextI18n")
    public final void viewClick(View view) {
        if (view == findViewCached(ViewIds.vipLayout1)) {
            vipType = "永久会员";
            ((TextView) findViewCached(ViewIds.openVip)).setText(((TextView) findViewCached(ViewIds.price1)).getText() + "  开通VIP");
            findViewCached(ViewIds.vipLayout1).setSelected(true);
            findViewCached(ViewIds.vipLayout2).setSelected(false);
            findViewCached(ViewIds.vipLayout3).setSelected(false);
            findViewCached(ViewIds.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_check1);
            findViewCached(ViewIds.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal);
            findViewCached(ViewIds.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == findViewCached(ViewIds.vipLayout2)) {
            vipType = "年度会员";
            ((TextView) findViewCached(ViewIds.openVip)).setText(((TextView) findViewCached(ViewIds.price2)).getText() + "  开通VIP");
            findViewCached(ViewIds.vipLayout1).setSelected(false);
            findViewCached(ViewIds.vipLayout2).setSelected(true);
            findViewCached(ViewIds.vipLayout3).setSelected(false);
            findViewCached(ViewIds.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            findViewCached(ViewIds.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_check);
            findViewCached(ViewIds.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == findViewCached(ViewIds.vipLayout3)) {
            vipType = "月度会员";
            ((TextView) findViewCached(ViewIds.openVip)).setText(((TextView) findViewCached(ViewIds.price3)).getText() + "  开通VIP");
            findViewCached(ViewIds.vipLayout1).setSelected(false);
            findViewCached(ViewIds.vipLayout2).setSelected(false);
            findViewCached(ViewIds.vipLayout3).setSelected(true);
            findViewCached(ViewIds.vipLayout1).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            findViewCached(ViewIds.vipLayout2).setBackgroundResource(R.mipmap.login_vip_price_normal);
            findViewCached(ViewIds.vipLayout3).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view == findViewCached(ViewIds.openVip)) {
            // Current VIP users get an error tip and no payment starts.
            if (UserManager.getInstance().isVip()) {
                showErrorTip((QMUITopBarLayout) findViewCached(ViewIds.topBar), "您已经是会员了");
                return;
            }
            String sOriginPrice = findSelectedPrice();
            // A null or empty price means prices have not loaded or no plan matches vipType.
            if (sOriginPrice == null || sOriginPrice.length() == 0) {
                showTip((QMUITopBarLayout) findViewCached(ViewIds.topBar), "会员数据加载失败");
                return;
            }
            // The price must be a whole-number string, which is converted to cents, e.g. "68"
            // becomes 6800; a value like "68.5" makes Integer.parseInt throw.
            int total = Integer.parseInt(sOriginPrice) * 100;
            startWechatPay(total);
        } else if (view == findViewCached(ViewIds.privacyLink)) {
            // Opens PrivacyActivity with argument 2.
            PrivacyActivity.starter.launch(this, 2);
        }
    }
}
