/*
 * Connects a PickerMediaParameter to a launch of PickerMediaActivity and turns that activity's
 * reply into a PickerMediaResult. createIntent saves the request code in a field and parseResult
 * reads it back later, so a result carries the code from the most recent launch through this
 * contract instance.
 */
package com.nornerix.assistant.helper.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornerix.assistant.helper.activity.PickerMediaActivity;
import com.nornerix.assistant.helper.entity.MediaModel;
import com.nornerix.assistant.helper.entity.PickerMediaParameter;
import com.nornerix.assistant.helper.entity.PickerMediaResult;

import java.util.ArrayList;

public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {

    /**
     * Stays at 1001 until createIntent is given a non-null input.
     */
    private int requestCode = PickerMediaParameter.DEFAULT_REQUEST_CODE;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, PickerMediaParameter input) {
        Intent intent = new Intent(context, PickerMediaActivity.class);
        if (input != null) {
            requestCode = input.getRequestCode();
            intent.putExtra(PickerMediaParameter.PICKER_MEDIA, input);
            // The list goes as its own extra because the parameter's parcel format leaves it out.
            intent.putExtra(PickerMediaParameter.PICKER_MEDIA_DATA, input.getPickerData());
        }
        return intent;
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, @Nullable Intent intent) {
        PickerMediaResult mediaResult = new PickerMediaResult(requestCode);
        if (resultCode == PickerMediaParameter.RESULT_OK && intent != null) {
            // The chosen media are read from the PICKER_MEDIA key, the same key used above for the
            // options.
            ArrayList<MediaModel> result = intent.getParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA);
            // If the list is null or empty, addData is skipped, so isPicker stays false. A reply
            // whose code is not RESULT_OK (1000) is handled the same way.
            if (result != null && result.size() > 0) {
                mediaResult.addData(result);
            }
        }
        return mediaResult;
    }

}
