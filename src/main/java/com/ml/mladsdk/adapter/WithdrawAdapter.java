/*
 * Binds a list of withdrawal options to RecyclerView rows. Each row shows a name and an amount,
 * and its selected state follows the bean's check flag. Clicks go to one ItemClickListener with
 * the row's current adapter position. The adapter never changes check itself, so the listener must
 * update the beans and notify the adapter for the highlight to move.
 */
package com.ml.mladsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ml.mladsdk.R;
import com.ml.mladsdk.config.DataBean;

import java.util.List;

/**
 * Withdrawal amount grid: each item shows its name and amount; the checked one is drawn selected.
 */
public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so changes to the caller's list show up after a notify call.
     */
    private List<DataBean> mList;
    private ItemClickListener mItemClickListener;

    public WithdrawAdapter(Context context, List<DataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_withdraw, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DataBean bean = mList.get(position);
        holder.nameText.setText(bean.getName());
        holder.amountText.setText(bean.getAmount());
        // Re-applied on every bind, so recycled rows never keep a stale highlight.
        holder.itemView.setSelected(bean.isCheck());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after items move; it can be NO_POSITION (-1) while a layout is
                // pending.
                if (mItemClickListener != null) mItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView amountText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            amountText = itemView.findViewById(R.id.tv_amount);
        }
    }
}
