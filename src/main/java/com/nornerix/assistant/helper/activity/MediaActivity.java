/*
 * Base screen for views that work on one MediaModel passed as the Serializable intent extra
 * "MediaModel". Subclasses call loadMediaFromIntent first and go on only when it returns true.
 * After that, getMedia returns the stored model; before it, getMedia throws.
 */
package com.nornerix.assistant.helper.activity;

import android.widget.Toast;

import com.nornerix.assistant.helper.ad.AdBaseActivity;
import com.nornerix.assistant.helper.entity.MediaModel;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public abstract class MediaActivity extends AdBaseActivity {
    protected MediaModel media;

    protected final MediaModel getMedia() {
        MediaModel mMediaModel = this.media;
        if (mMediaModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediaModel");
            throw null;
        }
        return mMediaModel;
    }

    protected final boolean loadMediaFromIntent() {
        boolean result;
        Serializable extra = this.getIntent().getSerializableExtra("MediaModel");
        if(extra != null && extra instanceof MediaModel) {
            this.media = (MediaModel)extra;
            result = true;
        } else {
            // A missing extra or one of another type shows an error toast, finishes the screen and
            // returns false, so the caller stops.
            Toast.makeText(this, "视频有误！", Toast.LENGTH_SHORT).show();
            this.finish();
            result = false;
        }

        return result;
    }
}
