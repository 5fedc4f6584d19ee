/*
 * Binds each news entry to a row in a caller-supplied layout by putting its post title into
 * activity_name.
 */
package com.bellebex.aide.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.MessageNewsResult;

import java.util.List;

public class DetailsActivityAdapter extends BaseQuickAdapter<MessageNewsResult.ListsBean, BaseViewHolder> {

    public DetailsActivityAdapter(int layoutResId, List<MessageNewsResult.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageNewsResult.ListsBean listsBean) {
        helper.setText(R.id.activity_name, listsBean.getPost_title());
    }
}
