/*
 * Supplies a RecyclerView with nine cards, each inflated from the lottery item layout at a fixed
 * size. The constructor fills the data and computes sizes. A tap listener set through setITap is
 * handed to each card's TouchCardView when its holder is created, and binding leaves views
 * unchanged.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranonex.framework.R;
import com.dranonex.framework.extend.comoponents.view.TouchCardView;
import com.dranonex.framework.extend.comoponents.view.TouchViewProxy;

import java.util.ArrayList;
import java.util.List;

public class LotteryCardAdapter extends RecyclerView.Adapter<LotteryCardAdapter.CardViewHolder> {


    private List datas = new ArrayList();
    private Context mContext;
    private TouchViewProxy.ITap iTap;

    private int itemW;
    private int itemH;
    public LotteryCardAdapter(Context context, int width){
        mContext = context;
        initData();
        itemW = width;
        // Height is width times 1.4, computed in float and then truncated, so a width of 300 gives
        // 420.
        itemH = (int) (width*7/5f);
    }

    public void setITap(TouchViewProxy.ITap iTap) {
        this.iTap = iTap;
    }

    @Override
    public LotteryCardAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lottery_item,parent, false);
        CardViewHolder holder = new CardViewHolder(view);
        // Replaces the layout's own size so every card matches the dimensions fixed at
        // construction.
        view.getLayoutParams().width = itemW;
        view.getLayoutParams().height= itemH;
        // Only holders created after setITap receive that listener; holders created earlier keep
        // the previous value.
        holder.back.setITap(iTap);
        return holder;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void initData(){
        for (int i=0;i<9;i++){
            datas.add(i+"");
        }

    }
    @Override
    public void onBindViewHolder(final LotteryCardAdapter.CardViewHolder holder, final int position) {

    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        public  TouchCardView back;

        public CardViewHolder(View itemView) {
            super(itemView);
            back = itemView.findViewById(R.id.back);
        }
    }



}
