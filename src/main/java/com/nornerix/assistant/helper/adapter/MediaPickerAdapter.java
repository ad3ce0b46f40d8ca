package com.nornerix.assistant.helper.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.entity.MediaModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Grid of media where up to max items are chosen; items are matched by path, so preselected ones
 * from an intent show as chosen.
 */
public class MediaPickerAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /** Told when a choice is refused because max items are already chosen. */
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    public final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private OnSelectionChangedListener listener;

    public MediaPickerAdapter(ArrayList<MediaModel> data, int max) {
        this(data, max, new ArrayList<>());
    }

    public MediaPickerAdapter(ArrayList<MediaModel> data, int max, ArrayList<MediaModel> preselected) {
        super(R.layout.item_media, data);
        selectedItems.addAll(preselected);
        setOnItemClickListener((adapter, view, position) -> {
            MediaModel item = getItem(position);
            MediaModel chosen = findSelected(item);
            if (chosen != null) {
                selectedItems.remove(chosen);
            } else if (selectedItems.size() >= max) {
                listener.onSelectionChanged();
                return;
            } else {
                selectedItems.add(item);
            }
            notifyItemChanged(position);
        });
    }

    public void setData(ArrayList<MediaModel> data) {
        setList(data);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    private MediaModel findSelected(MediaModel item) {
        for (MediaModel model : selectedItems) {
            if (Objects.equals(model.getPath(), item.getPath())) {
                return model;
            }
        }
        return null;
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        PickpicAdpter.bind(holder, item, findSelected(item) != null);
    }
}
