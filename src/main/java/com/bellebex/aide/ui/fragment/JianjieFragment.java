/*
 * Shows the introduction tab of a game detail screen: a horizontal strip of photos, an excerpt
 * that folds to three lines, benefit and gift text, and a view taken from GameDetailActivity. Data
 * arrives as a GameDetail posted on EventBus, and onEventComments stores it and, on first arrival,
 * runs initView then initData. They must stay in that order because initData uses the views that
 * initView looks up. The isload flag records that the views were filled once, so a later
 * onCreateView fills the new view straight from the stored detail. Tapping a photo opens
 * ImageActivity at that photo, and tapping the excerpt block toggles it open or shut.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.GameDetail;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.ImageActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏详情中简介
 */


public class JianjieFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayoutManager mLayoutManager;

    private RecyclerView jianjie_rv;
    private TextView tv_introduce;
    private TextView fuli_content;
    private TextView gift_content;
    private LinearLayout lin_sum;
    private LinearLayout linear_introduce;
    private RelativeLayout introduce_more;

    /**
     * Puts the game id in the arguments bundle so it outlives recreation of the fragment; onCreate
     * reads it back into gid.
     */
    public static Fragment getInstance(String gid) {
        JianjieFragment fragment = new JianjieFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String gid;

    private RelativeLayout rl_jianjie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        // With no arguments, gid stays null.
        if (bundle != null) {
            gid = bundle.getString("gid");
        }
    }

    /**
     * Starts as an empty GameDetail and is replaced by each posted one; onCreateView reuses the
     * latest when the view is rebuilt.
     */
    private GameDetail datas = new GameDetail();

    /**
     * POSTING mode runs this on the thread that posted the event. Only the first event fills the
     * views; once isload is set, later events only replace the stored detail, which shows the next
     * time the view is created.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventComments(GameDetail datas) {
        this.datas = datas;
        if (!isload) {
            initView();
            initData();
        }
    }

    private List<String> ImgDatas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        fragment_view = inflater.inflate(R.layout.fragment_jianjie, container, false);
        // Registration happens here, but the views are only looked up in initView, so an event
        // that arrives before onCreateView never builds the UI. A view made again registers no
        // second time and is filled from the detail that has already arrived.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (isload) {
            initView();
            initData();
        }
        return fragment_view;
    }
    private boolean isload=false;
    private void initData() {
        // Set first, so events that arrive after this point no longer rebuild the views.
        isload=true;
        // Each photo URL is appended in order to an emptied list, so adapter positions match photo
        // indexes; for example, three photos give positions 0 to 2.
        ImgDatas.clear();
        for (int i = 0; i < datas.getC().getPhoto().size(); i++) {
            ImgDatas.add(datas.getC().getPhoto().get(i).getUrl());
        }


        tv_introduce.setText(datas.getC().getExcerpt());
        JianjieAdapter adapter = new JianjieAdapter(ImgDatas);
        // Gets the whole URL list and the tapped position; for example, tapping the second of
        // three photos sends an array of three URLs with index 1.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, List<String> datas) {
                Intent intent = new Intent(context, ImageActivity.class);
                String[] arrayStr = new String[datas.size()];
                for (int i = 0; i < datas.size(); i++) {
                    arrayStr[i] = datas.get(i);
                }
                intent.putExtra("imgurl", arrayStr);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
        jianjie_rv.setAdapter(adapter);
        // The line count is only known after layout, so the check waits for the first global
        // layout and then removes itself, running once per initData call.
        tv_introduce.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // A text of more than three lines is clamped to three and the "more" marker is
                // shown; shorter text stays whole and the marker keeps its layout visibility.
                if (tv_introduce.getLineCount() > 3) {
                    tv_introduce.setMaxLines(3);

                    introduce_more.setVisibility(View.VISIBLE);
                }

                tv_introduce.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
    }
    private void initView() {
        fuli_content = (TextView) fragment_view.findViewById(R.id.fuli_content);
        gift_content = (TextView) fragment_view.findViewById(R.id.gift_content);
        // Concatenating with an empty string turns any value into text, and a null one into
        // "null".
        fuli_content.setText("" + datas.getC().getBox_content());
        gift_content.setText("" + datas.getC().getCard());
        jianjie_rv = (RecyclerView) fragment_view.findViewById(R.id.jianjie_rv);
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        jianjie_rv.setLayoutManager(mLayoutManager);
        tv_introduce = (TextView) fragment_view.findViewById(R.id.jianjie_tv_introduce);
        linear_introduce = (LinearLayout) fragment_view.findViewById(R.id.linear_introduce);
        linear_introduce.setOnClickListener(this);
        introduce_more = (RelativeLayout) fragment_view.findViewById(R.id.introduce_more);
        rl_jianjie = (RelativeLayout) fragment_view.findViewById(R.id.rl_jianjie);
        lin_sum = (LinearLayout) fragment_view.findViewById(R.id.lin_sum);
        // The view comes from a static field of GameDetailActivity, so that object must exist
        // before this runs.
        lin_sum.addView(GameDetailActivity.detailsGameLike.getView());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linear_introduce) {
            // Only text longer than three lines was clamped, so shorter text has nothing to
            // toggle.
            if (tv_introduce.getLineCount() < 4) return;
            // A max of 3 means the collapsed state, which is widened to 100 lines with rl_jianjie
            // shown; any larger max collapses back to 3. For example, a six-line text switches
            // between 3 and 100 lines on each tap.
            if (tv_introduce.getMaxLines() < 5) {
                tv_introduce.setMaxLines(100);
                rl_jianjie.setVisibility(View.VISIBLE);
                introduce_more.setVisibility(View.GONE);
            } else {
                tv_introduce.setMaxLines(3);
                rl_jianjie.setVisibility(View.GONE);
                introduce_more.setVisibility(View.VISIBLE);
            }
        }
    }

    private class JianjieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> imgUrls;

        private OnItemClickListener mOnItemClickListener;

        /**
         * Keeps the list it is given rather than a copy, so it shows the fragment's ImgDatas as
         * initData filled it.
         */
        public JianjieAdapter(List<String> url) {
            this.imgUrls = url;
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.jianjieimgitem_layout, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemViewHolder) {
                Glide.with(getActivity())
                        .load(imgUrls.get(position))
                        .into(((ItemViewHolder) holder).game_item_sdv);
                // The listener is read at bind time, so it must be set before rows are bound, as
                // initData does before setting the adapter.
                if (mOnItemClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The position is the one captured at bind, and the full list goes
                            // along so the viewer can page through every photo.
                            mOnItemClickListener.onItemClick(holder.itemView, position, imgUrls);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return imgUrls.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView game_item_sdv;

            public ItemViewHolder(View itemView) {
                super(itemView);
                game_item_sdv = (ImageView) itemView.findViewById(R.id.sdv_jianjie);
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View itemView, int position, List<String> datas);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration outlives any one view, so it is dropped only when the fragment itself is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//反注册EventBus
        }
    }
}
