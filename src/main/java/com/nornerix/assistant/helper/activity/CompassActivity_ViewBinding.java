/*
 * Binds CompassActivity.topBar from the source view. If the view is missing or has the wrong type,
 * findRequiredViewAsType uses the field description in its error.
 */
package com.nornerix.assistant.helper.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nornerix.assistant.helper.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class CompassActivity_ViewBinding implements Unbinder {

    public CompassActivity_ViewBinding(CompassActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    }

    /**
     * Unbinding does nothing, so topBar keeps its view after unbind.
     */
    @Override public void unbind() {}
}
