/*
 * Lets the user tick friends in a list and hands back the whole list on confirm. The constructor
 * binds the given FriendResult list to FriendAdapter, and each row tap flips that item's checked
 * flag and redraws only that row. Confirm dismisses and passes the adapter's full data, checked
 * and unchecked alike, to the listener. Cancel only dismisses.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialogFragment;
import com.bellebex.aide.domain.FriendResult;

import java.util.List;

/**
 好友列表选择对话框
 所在包	com.bellebex.aide.ui.dialog.FriendListDialog
 */
public class FriendListDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener{

    private TextView  tvConfirm;
    private TextView  tvCancel;
    private OnListener mListener;
    private RecyclerView recyclerView;
    private FriendAdapter friendAdapter;
    /**
     * Row taps change the FriendResult items themselves through setChecked, so the checked state
     * lives on the items, not in the adapter.
     */
    public FriendListDialog(FragmentActivity activity, List<FriendResult> friendResults) {
        super(activity);
        setContentView(R.layout.friend_list_dialog);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        recyclerView=findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        friendAdapter=new FriendAdapter(friendResults);
        recyclerView.setAdapter(friendAdapter);
        friendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Flips the flag; notifyItemChanged rebinds just this row so convert shows the new
                // state.
                if(friendAdapter.getData().get(position).isChecked()) {
                    friendAdapter.getData().get(position).setChecked(false);
                }else{
                    friendAdapter.getData().get(position).setChecked(true);
                }
                friendAdapter.notifyItemChanged(position);
            }
        });
    }
    public FriendListDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel) {
          dismiss();
        } else if (viewId == R.id.tv_confirm) {
            dismiss();
            if (mListener != null) {
                // Passes every item, not only the checked ones, so the listener has to test
                // isChecked to find the selection.
                mListener.onConfirm(friendAdapter.getData());
            }
        }
    }
    public interface OnListener {
        void onConfirm(List<FriendResult> list);
    }



    class FriendAdapter extends BaseQuickAdapter<FriendResult,BaseViewHolder>{
        public FriendAdapter( List<FriendResult> data) {
            super(R.layout.friends_item, data);
        }
        @Override
        protected void convert(BaseViewHolder helper, FriendResult item) {
            helper.setText(R.id.tv_username, item.getUsername2());
            Glide.with(mContext).load(item.getPic()).into((ImageView) helper.getView(R.id.iv_user));
            CheckBox checkBox = helper.getView(R.id.cb);
            // The checkbox is disabled and not clickable so taps fall through to the row's item
            // click handler, which owns the toggle; the box only mirrors item.isChecked().
            checkBox.setEnabled(false);
            checkBox.setClickable(false);
            checkBox.setChecked(item.isChecked());
        }
    }
}
