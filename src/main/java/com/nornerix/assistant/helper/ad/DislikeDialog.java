/*
 * Custom dislike dialog for a banner ad. The constructor flattens the ad's filter words into one
 * list, and onCreate shows them in the SDK's TTDislikeListView through FilterAdapter. A tap
 * dismisses the dialog and reports the chosen word to the OnFilterSelectedListener, which
 * AdManager sets to clear the banner.
 */
package com.nornerix.assistant.helper.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.nornerix.assistant.helper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {
    private OnFilterSelectedListener listener;
    final DislikeInfo dislikeInfo;
    /**
     * Flat list built once in the constructor; FilterAdapter reads it directly.
     */
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterWord filterWord);
    }

    public DislikeDialog(Context context, DislikeInfo info) {
        super(context);
        dislikeInfo = info;
        filterWords = flattenFilterWords(info.getFilterWords());
        personalizationPrompt = info.getPersonalizationPrompt();
    }

    /**
     * Recursive: a word with second options is replaced by its flattened options. Example: [A,
     * B{B1, B2{X}}, C] gives [A, B1, X, C]; null input gives an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> words) {
        List<FilterWord> result = new ArrayList();
        if(words != null) {
            Iterator iterator = words.iterator();

            while(iterator.hasNext()) {
                FilterWord word = (FilterWord)iterator.next();
                if(word.hasSecondOptions()) {
                    List options = this.flattenFilterWords(word.getOptions());
                    result.addAll(options);
                } else {
                    result.add(word);
                }
            }
        }

        return result;
    }

    private void onFilterItemClick(AdapterView parent, View view, int position, long id) {
        // Dismisses first, so the dialog closes even when no listener is set.
        this.dismiss();
        if(this.listener != null) {
            FilterWord filterWord;
            try {
                // Any failure reading the item is swallowed and the listener receives null, so
                // listeners must accept a null word.
                filterWord =  (FilterWord)parent.getAdapter().getItem(position);
            } catch (Throwable e) {
                filterWord = null;
            }
            this.listener.onFilterSelected(filterWord);
        }

    }


    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        // No explicit layout params are supplied.
        return null;
    }

    /**
     * Returns the same list id that onCreate looks up.
     */
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = this.findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        // The click handler forwards to onFilterItemClick with the adapter position.
        listView.setOnItemClickListener((parent, view, position, id) -> onFilterItemClick(parent, view, position, id));
    }

    class FilterAdapter extends BaseAdapter {
        public int getCount() {
            // Null-safe: no words means an empty list view.
            return filterWords == null ? 0 : filterWords.size();
        }

        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        public long getItemId(int position) {
            // Positions double as ids; the list is not reordered after construction.
            return position;
        }

        /**
         * Builds a new TextView on every call and does not reuse convertView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord item = (FilterWord)this.getItem(position);
            final TextView textView = new TextView(DislikeDialog.this.getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            // Only the word's name is shown, centered in black with 40 px padding.
            textView.setText(item.getName());
            return textView;
        }
    }
}
