/*
 * Shows rebate entries as rows of a RecyclerView, each row holding a game name, an amount, a date,
 * an icon and an apply button. The constructor keeps the given context, used for inflating rows
 * and loading icons, and keeps the list itself rather than a copy, so changes made to it elsewhere
 * appear after the adapter is notified. A click listener set through setClickListener is attached
 * to each row's button while that row is bound. When the button is tapped, the listener receives
 * the row's position.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.RebateBean;
import com.bellebex.aide.util.OnItemClickListenerImp;

import java.util.List;

class RebateApplyAdapter extends RecyclerView.Adapter<RebateApplyAdapter.RebateViewHolder> {
    private Context mContext;
    private List<RebateBean.CBean> mBeans;
    /**
     * Stays null until setClickListener is called; while it is null, binding attaches no handler
     * to the button.
     */
    private OnItemClickListenerImp clickListenerImp;

    public RebateApplyAdapter(Context mContext, List<RebateBean.CBean> mBeans){
        this.mContext = mContext;
        this.mBeans = mBeans;
    }

    /**
     * 设置点击事件
     */
    public void setClickListener(OnItemClickListenerImp clickListenerImp){
        this.clickListenerImp = clickListenerImp;
    }

    @Override
    public RebateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rebate_apply,parent,false);
        return new RebateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RebateViewHolder holder, int position) {
        // Returns early on a null or empty list, so nothing is read from mBeans.
        if (mBeans == null || mBeans.isEmpty()) {
            return;
        }
        // The position indexes straight into mBeans, so row order follows list order.
        RebateBean.CBean bean = mBeans.get(position);
        if (bean == null) {
            return;
        }
        holder.gameName.setText(bean.getGamename());
        holder.money.setText(bean.getUser_amount());
        holder.time.setText(bean.getDate());
        // Any exception raised while loading the icon is caught, so the text fields are still
        // filled in.
        try {
            Glide.with(mContext).load(bean.getImage()).into(holder.gameIcon);
        }catch (Exception e){}
        // The listener is read at bind time, so rows bound before setClickListener was called get
        // no handler until they are bound again.
        if (clickListenerImp != null){
            holder.btnRebate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position when the click happens instead of using the bound
                    // position, so moves made after binding are reflected. It is
                    // RecyclerView.NO_POSITION (-1) if the item has been removed.
                    clickListenerImp.onItemClick( holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row only sets
     * values.
     */
    class RebateViewHolder extends RecyclerView.ViewHolder{
        private TextView gameName, money, time;
        private Button btnRebate;
        private ImageView gameIcon;
        public RebateViewHolder(View view){
            super(view);
            gameName = view.findViewById(R.id.text_rebate_game_name);
            money = view.findViewById(R.id.text_rebate_money);
            time = view.findViewById(R.id.text_rebate_time);
            btnRebate = view.findViewById(R.id.button_rebate_apply);
            gameIcon = view.findViewById(R.id.game_icon);
        }
    }
}
