/*
 * Shows a directory listing in a RecyclerView: folders show only their time and no checkbox, while
 * files show size, time and a checkbox. A tap on a file row toggles its checkbox and a tap on a
 * folder row does not. Row taps and checkbox taps both go through clickItem, which hands the item
 * and checkbox to the registered listener and then redraws. The list is the caller's own, so the
 * listener may change it before that redraw.
 */
package com.af.aq_chooseflie.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.af.aq_chooseflie.R;
import com.af.aq_chooseflie.model.Mulu;

import java.util.List;

/**
 * 文件列表：点文件夹打开，点文件或勾选框勾选
 */
public class DirAdapter extends RecyclerView.Adapter<DirAdapter.ViewHolder> {
    private Context context;
    private List<Mulu> mList;
    /**
     * Optional empty-list view; null turns the empty check off.
     */
    private View noData;
    /**
     * Has to be set through onCheckBoxClikListener before the first tap, as clickItem calls it
     * without a null check.
     */
    private onCheckBoxClik mOnCheckBoxClik;

    public interface onCheckBoxClik {
        void onCheckBoxClikListener(Mulu mulu, CheckBox checkBox);
    }

    public DirAdapter(Context context, List<Mulu> list, View noData) {
        this.context = context;
        this.mList = list;
        this.noData = noData;
    }

    public void onCheckBoxClikListener(onCheckBoxClik onCheckBoxClik) {
        this.mOnCheckBoxClik = onCheckBoxClik;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dir, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Mulu mulu = mList.get(position);
        holder.tvName.setText(mulu.getName());
        // Files show the size, two spaces, then the time; folders show only the time.
        holder.tvInfo.setText(mulu.getDirectory() ? mulu.getTime() : mulu.getSize() + "  " + mulu.getTime());
        holder.checkBox.setVisibility(mulu.getDirectory() ? View.GONE : View.VISIBLE);
        // The checked state comes from the item, not the view, so a recycled holder shows its new
        // item's state.
        holder.checkBox.setChecked(mulu.getChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItem(mulu, holder.checkBox);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For files the row tap toggles the box before the listener runs, so the listener
                // sees the new state; a checkbox tap has already toggled it.
                if (!mulu.getDirectory()) {
                    holder.checkBox.toggle();
                }
                clickItem(mulu, holder.checkBox);
            }
        });
    }

    /**
     * 交给监听者后刷新：列表可能已换成别的目录，或已移除该项
     */
    private void clickItem(Mulu mulu, CheckBox checkBox) {
        mOnCheckBoxClik.onCheckBoxClikListener(mulu, checkBox);
        notifyDataSetChanged();
        if (noData != null) {
            // Checked after the listener, so a list it emptied shows the empty view.
            noData.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvInfo;
        CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
            checkBox = itemView.findViewById(R.id.cb_check);
        }
    }
}
