/*
 * Shows a line of text scrolling horizontally across the screen, with a settings panel for speed,
 * text size, text colour and background colour. initData sets up the tap, text and radio listeners
 * around an ObjectAnimator that startScrolling builds; the animator drives the BulletTextView's dx
 * property from the right edge until the text is fully past the left. Each radio change writes
 * into the shared SettingsBean and then calls applySettings. applySettings pushes all four values
 * to the view and restarts the animator with a range recomputed from the current text width. Views
 * come from getCachedView, and onDestroy cancels the animator.
 */
package com.nornerix.assistant.helper.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.core.widget.NestedScrollView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.ad.AdBaseActivity;
import com.nornerix.assistant.helper.entity.SettingsBean;
import com.nornerix.assistant.helper.util.SimpleTextWatcher;
import com.nornerix.assistant.helper.view.BulletTextView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;

import java.util.HashMap;

import org.jetbrains.anko.Sdk27PropertiesKt;

public final class DmActivity extends AdBaseActivity {
    /**
     * Maps view ids to the views getCachedView has found. It is created on the first lookup and
     * keyed by boxed int ids.
     */
    private HashMap viewCache;
    /**
     * Current display choices shared by every listener. The duration is in ms, and 10000 and 200
     * equal the first speed and size options; the text starts white on a black background.
     */
    private SettingsBean settings = new SettingsBean(10000, 200, Color.WHITE, Color.BLACK);
    /**
     * Created once by startScrolling. Later code only changes its values and starts it again, and
     * every use checks it for null first.
     */
    private ObjectAnimator animator;

    /**
     * Builds the looping scroll. The animator calls the view's setter for "dx" on each frame,
     * running from the screen width down to minus the text width minus the screen width, so the
     * text enters at the right edge and leaves fully past the left. Example: a 1080 px wide screen
     * and 500 px of text give 1080 to -1580, a 2660 px travel covered in one duration.
     */
    private void startScrolling() {
        animator = ObjectAnimator.ofFloat(
                (BulletTextView) getCachedView(ViewIds.bulletText),
                "dx",
                getResources().getDisplayMetrics().widthPixels * 1.0f,
                -((BulletTextView) getCachedView(ViewIds.bulletText)).getTextWidth()
                        - getResources().getDisplayMetrics().widthPixels * 1.0f
        );
        // Linear timing keeps the scroll speed constant across the pass instead of easing in and
        // out.
        animator.setInterpolator(new LinearInterpolator());
        // The 2000 ms fallback applies only when settings is null; with the initial bean the
        // duration is 10000 ms.
        animator.setDuration(settings != null ? settings.getDuration() : 2000);
        // Together with RESTART, each pass jumps back to the start value rather than reversing.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();
    }

    /**
     * Tapping the scrolling text toggles the bottom bar between visible and gone and also hides
     * the settings panel if it is showing, so one tap clears both. The close button hides only the
     * panel.
     */
    private void bindClickListeners() {
        BulletTextView textDm = (BulletTextView) getCachedView(ViewIds.bulletText);
        if (textDm != null) {
            textDm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle the bottom bar and close the settings panel if it is open
                    QMUIRelativeLayout foot = (QMUIRelativeLayout) getCachedView(ViewIds.foot);
                    foot.setVisibility(!(foot.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
                    NestedScrollView settingsPage = (NestedScrollView) getCachedView(ViewIds.nsvSetting);
                    if (settingsPage.getVisibility() == View.VISIBLE) {
                        NestedScrollView settingsPage2 = (NestedScrollView) getCachedView(ViewIds.nsvSetting);
                        settingsPage2.setVisibility(View.GONE);
                    }
                }
            });
        }
        ((QMUIAlphaImageButton) getCachedView(ViewIds.closeSetting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NestedScrollView settingsPage = (NestedScrollView) getCachedView(ViewIds.nsvSetting);
                settingsPage.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Copies the edit box into the scrolling text on every change, then resets the animator range
     * because the new text has a different width. Without the reset, the end value would still be
     * based on the old width: longer text would restart before its tail left the screen, and
     * shorter text would leave a longer empty gap.
     */
    private void bindTextWatcher() {
        EditText editText = (EditText) getCachedView(ViewIds.editText);
        if (editText != null) {
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    BulletTextView textDm = (BulletTextView) getCachedView(ViewIds.bulletText);
                    if (textDm != null) {
                        textDm.setText(String.valueOf(s));
                    }
                    if (animator != null) {
                        animator.setFloatValues(
                                getResources().getDisplayMetrics().widthPixels * 1f,
                                -((BulletTextView) getCachedView(ViewIds.bulletText)).getTextWidth()
                                        - getResources().getDisplayMetrics().widthPixels * 1f
                        );
                    }
                    if (animator != null) {
                        // The animator is started again so the new range is used.
                        animator.start();
                    }
                }
            });
        }
    }

    /**
     * Binds the settings icon, which opens the panel, and the four radio groups. Each group
     * handler sets one field of settings and then calls applySettings. An id outside a group's
     * cases leaves settings unchanged but still reapplies everything.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindRadioListeners() {
        ImageView setting = (ImageView) getCachedView(ViewIds.settingIcon);
        if (setting != null) {
            setting.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NestedScrollView settingPage = (NestedScrollView) getCachedView(ViewIds.nsvSetting);
                    settingPage.setVisibility(View.VISIBLE);
                }
            });
        }
        ((RadioGroup) getCachedView(ViewIds.speedGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioId) {
                // Each duration is the time of one full pass, so text1 at 10000 ms is slowest and
                // text5 at 2000 ms fastest. On a 2660 px travel that is about 266 px/s against
                // 1330 px/s.
                switch (checkedRadioId) {
                    case R.id.text1:
                        if (settings != null) {
                            settings.setDuration(10000);
                        }
                        break;
                    case R.id.text2:
                        if (settings != null) {
                            settings.setDuration(8000);
                        }
                        break;
                    case R.id.text3:
                        if (settings != null) {
                            settings.setDuration(6000);
                        }
                        break;
                    case R.id.text4:
                        if (settings != null) {
                            settings.setDuration(4000);
                        }
                        break;
                    case R.id.text5:
                        if (settings != null) {
                            settings.setDuration(2000);
                        }
                        break;
                }
                // Runs after every speed change so the animator picks up the new duration.
                applySettings();
            }
        });
        RadioGroup sizeSel = (RadioGroup) getCachedView(ViewIds.sizeGroup);
        if (sizeSel != null) {
            sizeSel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioId) {
                    // Sizes reach setTextSize through applySettings. A larger size widens the
                    // text, which is why applySettings also recomputes the scroll range.
                    switch (checkedRadioId) {
                        case R.id.size1:
                            if (settings != null) {
                                settings.setSize(200);
                            }
                            break;
                        case R.id.size2:
                            if (settings != null) {
                                settings.setSize(400);
                            }
                            break;
                        case R.id.size3:
                            if (settings != null) {
                                settings.setSize(600);
                            }
                            break;
                        case R.id.size4:
                            if (settings != null) {
                                settings.setSize(800);
                            }
                            break;
                        case R.id.size5:
                            if (settings != null) {
                                settings.setSize(1000);
                            }
                            break;
                    }
                    applySettings();
                }
            });
        }
        ((RadioGroup) getCachedView(ViewIds.textColorGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioId) {
                // Colours are parsed from #RRGGBB strings with Color.parseColor each time an
                // option is picked.
                switch (checkedRadioId) {
                    case R.id.textwrite:
                        if (settings != null) {
                            settings.setTextcolor(Color.WHITE);
                        }
                        break;
                    case R.id.textgreen:
                        if (settings != null) {
                            settings.setTextcolor(Color.parseColor("#0DCA3C"));
                        }
                        break;
                    case R.id.textblue:
                        if (settings != null) {
                            settings.setTextcolor(Color.parseColor("#0076FE"));
                        }
                        break;
                    case R.id.textyellow:
                        if (settings != null) {
                            settings.setTextcolor(Color.parseColor("#FFEB3C"));
                        }
                        break;
                    case R.id.textred:
                        if (settings != null) {
                            settings.setTextcolor(Color.parseColor("#FE0000"));
                        }
                        break;
                    case R.id.textsh:
                        if (settings != null) {
                            settings.setTextcolor(Color.parseColor("#FD8000"));
                        }
                        break;
                    case R.id.textll:
                        if (settings != null) {
                            settings.setTextcolor(Color.parseColor("#3DCBCC"));
                        }
                        break;
                    case R.id.texthh:
                        if (settings != null) {
                            settings.setTextcolor(Color.parseColor("#D33556"));
                        }
                        break;
                    case R.id.textblack:
                        if (settings != null) {
                            settings.setTextcolor(Color.BLACK);
                        }
                        break;
                }
                applySettings();
            }
        });
        RadioGroup bgColorSel = (RadioGroup) getCachedView(ViewIds.bgColorGroup);
        if (bgColorSel != null) {
            bgColorSel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioId) {
                    // The background options use the same nine colour values as the text options,
                    // so text and background can be set to the same colour.
                    switch (checkedRadioId) {
                        case R.id.bgwrite:
                            if (settings != null) {
                                settings.setBgcolor(Color.WHITE);
                            }
                            break;
                        case R.id.bggreen:
                            if (settings != null) {
                                settings.setBgcolor(Color.parseColor("#0DCA3C"));
                            }
                            break;
                        case R.id.bgblue:
                            if (settings != null) {
                                settings.setBgcolor(Color.parseColor("#0076FE"));
                            }
                            break;
                        case R.id.bgyellow:
                            if (settings != null) {
                                settings.setBgcolor(Color.parseColor("#FFEB3C"));
                            }
                            break;
                        case R.id.bgred:
                            if (settings != null) {
                                settings.setBgcolor(Color.parseColor("#FE0000"));
                            }
                            break;
                        case R.id.bgsh:
                            if (settings != null) {
                                settings.setBgcolor(Color.parseColor("#FD8000"));
                            }
                            break;
                        case R.id.bgll:
                            if (settings != null) {
                                settings.setBgcolor(Color.parseColor("#3DCBCC"));
                            }
                            break;
                        case R.id.bghh:
                            if (settings != null) {
                                settings.setBgcolor(Color.parseColor("#D33556"));
                            }
                            break;
                        case R.id.bgblack:
                            if (settings != null) {
                                settings.setBgcolor(Color.BLACK);
                            }
                            break;
                    }
                    applySettings();
                }
            });
        }
    }

    /**
     * Pushes all of settings onto the view in one pass: text colour, size and background, then the
     * duration and a scroll range recomputed from the current text width, and finally a restart.
     * Each step looks the view up again through getCachedView, which returns the cached instance.
     */
    private void applySettings() {
        BulletTextView viewById = (BulletTextView) getCachedView(ViewIds.bulletText);
        if (viewById != null) {
            viewById.setTextColor(
                    settings != null ? settings.getTextcolor() : Color.WHITE
            );
        }
        BulletTextView viewById1 = (BulletTextView) getCachedView(ViewIds.bulletText);
        if (viewById1 != null) {
            // Size is set before the range is computed below, so the width read there comes after
            // the size change.
            viewById1.setTextSize(
                    settings != null ? settings.getSize() : 200f
            );
        }
        BulletTextView viewById2 = (BulletTextView) getCachedView(ViewIds.bulletText);
        if (viewById2 != null) {
            Sdk27PropertiesKt.setBackgroundColor(
                    viewById2,
                    settings != null ? settings.getBgcolor() : Color.BLACK
            );
        }
        // Duration and range are both set before start below, so the restarted pass uses both.
        if (animator != null) {
            animator.setDuration(settings != null ? settings.getDuration() : 2000);
        }
        if (animator != null) {
            animator.setFloatValues(
                    getResources().getDisplayMetrics().widthPixels * 1f,
                    -((BulletTextView) getCachedView(ViewIds.bulletText)).getTextWidth()
                            - getResources().getDisplayMetrics().widthPixels * 1f
            );
        }
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Back first closes the settings panel and scrolls it to the top, so the next opening starts
     * at its first option. Only when the panel is already hidden does back go to the parent
     * behaviour.
     */
    @Override
    protected void handleBackPress() {
        NestedScrollView settingsPage = (NestedScrollView) getCachedView(ViewIds.nsvSetting);
        if (settingsPage.getVisibility() == View.VISIBLE) {
            NestedScrollView settingsPage2 = (NestedScrollView) getCachedView(ViewIds.nsvSetting);
            settingsPage2.setVisibility(View.GONE);
            getCachedView(ViewIds.nsvSetting).scrollTo(0, 0);
        } else {
            super.handleBackPress();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dm;
    }

    @Override
    protected void initData() {
        // The tap listeners are set first, then the animator is created, so the text and radio
        // handlers bound afterwards find it. The loading dialog is dismissed last, once the screen
        // is ready.
        bindClickListeners();
        startScrolling();
        bindTextWatcher();
        bindRadioListeners();
        dismissLoadingDialog();
    }

    // Looks up views by id once and caches them
    public View getCachedView(int id) {
        // A null result from findViewById is stored too, but get then returns null, so that id is
        // searched again on every call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onDestroy() {
        // The animator repeats forever, so without cancel it would keep updating the view after
        // the screen is gone.
        super.onDestroy();
        if (animator != null) {
            animator.cancel();
        }
    }

}
