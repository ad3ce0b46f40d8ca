package com.nornerix.assistant.helper.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.entity.MediaModel;

import java.util.ArrayList;

/**
 * Grid of images where one at a time is chosen; tapping the chosen one again clears the choice.
 */
public class PickpicAdpter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public interface OnItemSelectListener {
        void onItemSelected(MediaModel media);
    }

    private OnItemSelectListener listener;
    private MediaModel selected;

    public PickpicAdpter(ArrayList<MediaModel> data) {
        super(R.layout.item_media, data);
        setOnItemClickListener((adapter, view, position) -> {
            MediaModel item = getItem(position);
            selected = item == selected ? null : item;
            notifyDataSetChanged();
            listener.onItemSelected(selected);
        });
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        bind(holder, item, item == selected);
    }

    /**
     * Shared by the pickers' grids: the picture or the video's frame, else the name (audio).
     */
    static void bind(BaseViewHolder holder, MediaModel item, boolean checked) {
        Bitmap thumbnail = thumbnail(item.getPath());
        holder.setImageBitmap(R.id.iv_media, thumbnail)
                .setText(R.id.tv_media, thumbnail == null ? item.getName() : null)
                .setImageResource(R.id.iv_media_check, checked ? R.mipmap.media_check_sel : R.mipmap.media_check_nor);
    }

    private static Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        // Decodes at about 240 px on the shorter side, the size of a grid cell.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 240);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
