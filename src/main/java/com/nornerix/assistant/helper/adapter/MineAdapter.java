package com.nornerix.assistant.helper.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.nornerix.assistant.helper.R;

import java.util.ArrayList;

/**
 * Rows of the mine page: an icon and, by its position, a word from R.array.mine_rows.
 */
public class MineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public MineAdapter(ArrayList<Integer> icons) {
        super(R.layout.item_mine, icons);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer icon) {
        String[] rows = getContext().getResources().getStringArray(R.array.mine_rows);
        holder.setImageResource(R.id.iv_mine_icon, icon).setText(R.id.tv_mine_row, rows[getItemPosition(icon)]);
    }
}
