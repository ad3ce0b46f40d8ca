/*
 * Stand-in for Pangle's TTDislikeDialogAbstract (com.bytedance.sdk.openadsdk), which no registry reachable
 * here serves: the base of an app's own dislike dialog. It shows the subclass's layout; the banner's
 * close mark opens it.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    /** Null keeps the layout's own size. */
    public abstract ViewGroup.LayoutParams getLayoutParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        if (getLayoutParams() == null) {
            setContentView(view);
        } else {
            setContentView(view, getLayoutParams());
        }
    }
}
