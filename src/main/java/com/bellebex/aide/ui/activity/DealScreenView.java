/*
 * Builds three filter panels once and wires each one to a single callback of a TextListener
 * declared by DealUserActivity. The game panel fills a four-column grid from a game list requested
 * in the constructor. The sort panel passes the tapped button's label. The price panel passes both
 * typed amounts when its confirm button is tapped. The owner only needs the three getters to place
 * the views.
 */
package com.bellebex.aide.ui.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealScreenGameResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import java.util.List;

import okhttp3.Request;

/**
 * The three filter panels of the market list: view1 the game, view2 the sort order, view3 the
 * price range. Choices go to the TextListener.
 */
public class DealScreenView {

    private View view1;
    private View view2;
    private View view3;
    private GameAdapter adapter;
    private DealUserActivity.TextListener listener;

    public DealScreenView(Activity activity, DealUserActivity.TextListener listener) {
        // Set before any click handler exists; the handlers reach it through DealScreenView.this.
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(activity);
        view1 = inflater.inflate(R.layout.deal_screen_view1, null);
        view2 = inflater.inflate(R.layout.deal_screen_view2, null);
        view3 = inflater.inflate(R.layout.deal_screen_view3, null);

        RecyclerView list = view1.findViewById(R.id.screen_game_list);
        // Four game tiles per row.
        list.setLayoutManager(new GridLayoutManager(activity, 4));
        adapter = new GameAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the game's name is passed on, not the whole entry.
                DealScreenView.this.listener.gameChosen(((DealScreenGameResult.CBean) adapter.getData().get(position)).getGamename());
            }
        });

        // One handler serves all three sort buttons, and the choice is the button's visible text.
        // Changing a label in the layout therefore changes the value passed to rankChosen.
        View.OnClickListener rankListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DealScreenView.this.listener.rankChosen(((TextView) v).getText().toString());
            }
        };
        view2.findViewById(R.id.rank_default).setOnClickListener(rankListener);
        view2.findViewById(R.id.rank_high).setOnClickListener(rankListener);
        view2.findViewById(R.id.rank_low).setOnClickListener(rankListener);

        final EditText minMoney = view3.findViewById(R.id.min_money);
        final EditText maxMoney = view3.findViewById(R.id.max_money);
        view3.findViewById(R.id.money_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both amounts go out as the raw typed text, which may be empty. For example, min
                // 10 with an empty max sends "10" and "".
                DealScreenView.this.listener.priceChosen(minMoney.getText().toString(), maxMoney.getText().toString());
            }
        });

        // The request starts in the constructor. The grid stays empty until the reply arrives, and
        // it stays empty after an error.
        NetWork.getInstance(activity).getGamename("", new OkHttpClientManager.ResultCallback<DealScreenGameResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DealScreenGameResult response) {
                if (response != null && response.getC() != null) {
                    // setNewData replaces the grid's data with the whole returned list.
                    adapter.setNewData(response.getC());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public View getView1() {
        return view1;
    }

    public View getView2() {
        return view2;
    }

    public View getView3() {
        return view3;
    }

    /**
     * Binds a game icon and name per tile from game_name_item, with no_png shown when the icon
     * fails to load.
     */
    class GameAdapter extends BaseQuickAdapter<DealScreenGameResult.CBean, BaseViewHolder> {

        public GameAdapter(List<DealScreenGameResult.CBean> data) {
            super(R.layout.game_name_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DealScreenGameResult.CBean item) {
            ImageView img = helper.getView(R.id.game_icon);
            Glide.with(mContext).load(item.getPic1()).error(R.mipmap.no_png).into(img);
            helper.setText(R.id.game_name, item.getGamename());
        }
    }
}
