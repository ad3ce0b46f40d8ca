/*
 * Stand-in for Pangle's TTDislikeListView (com.bytedance.sdk.openadsdk.dislike), which no registry
 * reachable here serves: the list of dislike reasons in an app's dislike layout, a plain ListView.
 */
package com.bytedance.sdk.openadsdk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TTDislikeListView extends ListView {
    public TTDislikeListView(Context context) {
        super(context);
    }

    public TTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
