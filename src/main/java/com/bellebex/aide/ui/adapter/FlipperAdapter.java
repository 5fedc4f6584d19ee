/*
 * Supplies one text view per styled string for a list of scrolling text items, reading straight
 * from the list it was given. The list can be read or replaced through getData and setData.
 */
package com.bellebex.aide.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 滚动文字条目的适配器
 */
public class FlipperAdapter extends BaseAdapter {
    private List<SpannableString> data;
    private Context mContext;

    public FlipperAdapter(List<SpannableString> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is ignored. Each one uses 11sp
        // text, fills the width, stays on a single line and is cut with an ellipsis at the end.
        TextView textView = new TextView(mContext);
        textView.setTextSize(11);
        textView.setText(data.get(position));
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);//省略号加在结尾
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public List<SpannableString> getData() {
        return data;
    }

    /**
     * Only the list reference is replaced; nothing here notifies observers, so the caller has to
     * call notifyDataSetChanged for the views to refresh.
     */
    public void setData(List<SpannableString> data) {
        this.data = data;
    }
}
