/*
 * Age calculator screen. Tapping the date label opens a wheel date picker, with this activity as
 * its listener. onDatePicked shows the chosen date and stores it as a yyyyMMdd string in
 * birthDate. The calculate button parses that string, passes it and the current time to
 * TimeUtils.calAge, and shows two numbers: the nominal age, which is full years plus one, and the
 * full years. Both calls must happen in that order, because calculating before any date is picked
 * only shows a toast. An interstitial ad is requested at the end of initData.
 */
package com.nornerix.assistant.helper.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.ad.AdBaseActivity;
import com.nornerix.assistant.helper.utils.AgeResult;
import com.nornerix.assistant.helper.utils.TimeUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class AgenumActivity extends AdBaseActivity implements OnDatePickedListener {
    /**
     * Stays empty until the date picker calls onDatePicked; the calculate button checks for that.
     */
    private String birthDate = "";
    /**
     * Same lazy id-to-view cache as on the other screens; null lookups are stored and retried.
     */
    private HashMap viewCache;

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agenum;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initData() {
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBar)).setTitle("年龄计算");
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AgenumActivity.this.goBack();
            }
        });
        ((QMUIAlphaImageButton) this.findViewCached(ViewIds.btn_calculate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                try {
                    String text;
                    // birthDate is empty until a date has been picked, so this shows the prompt
                    // toast and skips the parse.
                    if (TextUtils.isEmpty(AgenumActivity.this.birthDate)) {
                        text = "请先输入出生日期";
                        Toast.makeText(AgenumActivity.this, text, Toast.LENGTH_SHORT).show();
                    } else {
                        // Pattern must match the yyyyMMdd string that onDatePicked builds.
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                        // The age is measured from the parsed birth date, at midnight of that day,
                        // to the current moment.
                        AgeResult age = TimeUtils.calAge(format.parse(AgenumActivity.this.birthDate), new Date());
                        TextView sun = (TextView) AgenumActivity.this.findViewCached(ViewIds.sun);
                        // Nominal age adds one to the full years. For example, 32 full years shows
                        // 33 as the nominal age and 32 as the full age.
                        text = String.valueOf(age.getYears() + 1);
                        sun.setText("虚岁为:" + text + "岁\n周岁为:" + age.getYears() + "岁");
                    }
                } catch (Throwable thrown) {
                    // Any failure, including a checked ParseException from format.parse,
                    // propagates unchecked out of onClick instead of being caught here.
                    throw rethrow(thrown);
                }
            }

            // Rethrows the parse error unchecked
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The generic type T is inferred as RuntimeException at the call site, and the
                // cast is erased, so a checked throwable is thrown without being declared. The
                // method never returns normally.
                throw (T) thrown;
            }
        });
        ((TextView) this.findViewCached(ViewIds.tv_time)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DatePicker picker = new DatePicker(AgenumActivity.this);
                // The activity itself receives the chosen date through onDatePicked.
                picker.setOnDatePickedListener(AgenumActivity.this);
                // The picker opens on this fixed date until the user changes it.
                picker.setDefaultValue(1991, 11, 11);
                picker.show();
            }
        });
        showInterstitialAd();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onDatePicked(int year, int month, int day) {
        TextView timeView = (TextView) this.findViewCached(ViewIds.tv_time);
        // This label is for display only. The calculation reads the unspaced birthDate built
        // below.
        timeView.setText(year + " 年 " + month + " 月 " + day + " 日");
        String padded;
        // Months below 10 get a leading zero, so 3 becomes 03 and the string matches the two-digit
        // MM in the parse pattern.
        if (month < 10) {
            padded = "0" + month;
        } else {
            StringBuilder builder = new StringBuilder();
            // Appending the empty string leaves the value unchanged, so 11 stays 11.
            padded = builder.append(String.valueOf(month)).append("").toString();
        }

        String m = padded;
        // Days are padded the same way, so 7 becomes 07.
        if (day < 10) {
            padded = "0" + day;
        } else {
            StringBuilder builder = new StringBuilder();
            padded = builder.append(String.valueOf(day)).append("").toString();
        }

        String d = padded;
        StringBuilder builder = new StringBuilder();
        // The year is appended without padding. For example, 1991, 3 and 7 give 19910307.
        this.birthDate = builder.append(String.valueOf(year)).append(m).append(d).toString();
    }

}
