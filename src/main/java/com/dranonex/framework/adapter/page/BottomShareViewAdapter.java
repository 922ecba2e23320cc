/*
 * Shows a list of share targets built from two parallel arrays, with one icon resource and one
 * label per row. Taps are reported by position to a single OnItemClickListener. The arrays are
 * kept as the references passed to the constructor, so later changes to them show up on the next
 * bind.
 */
package com.dranonex.framework.adapter.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranonex.framework.R;

/**
 * 描    述： 弹出框底部分享界面适配
 */
public class BottomShareViewAdapter extends RecyclerView.Adapter<BottomShareViewAdapter.CardViewHolder> {

    /**
     * Labels and icons are parallel: index i of each array belongs to row i.
     */
    private String[] mShareText;
    private int[] mShareIcon;

    public BottomShareViewAdapter(int[] mShareIcon, String[] mShareText) {
        this.mShareIcon = mShareIcon;
        this.mShareText = mShareText;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.item_bottom_share, parent, false);
        return new CardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, final int position) {
        //设置文字
        holder.textView.setText(mShareText[position]);
        //设置图片
        holder.image.setImageResource(mShareIcon[position]);
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives clicks. With no listener set, taps are ignored.
        holder.llRootview.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the icon array, so the text array must be at least as long or
        // binding a row throws ArrayIndexOutOfBoundsException.
        return mShareIcon.length;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView textView;
        private final LinearLayout llRootview;
        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            llRootview = itemView.findViewById(R.id.ll_rootview);
            image = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.title);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * 保存本地
     */
    private void saveBitmap2Album() {

    }

}
