/*
 * Shows a four-column grid of games fetched from the network. Tapping one opens DealSelectType
 * with that game's name and closes this screen. onCreate builds the grid with an empty
 * ListAdapter, and getGamenamedata then fills it asynchronously. ListAdapter.convert draws each
 * cell's icon and name.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealScreenGameResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import java.util.List;

import okhttp3.Request;

public class DealSelectGameActivity extends AppCompatActivity {

    private RecyclerView list;
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_select_game);
        ImmersionBar.with(this).statusBarColor(R.color.colortitle).init();
        list = findViewById(R.id.list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list.setLayoutManager(new GridLayoutManager(DealSelectGameActivity.this, 4));
        // The adapter starts with no data, so the grid stays empty until getGamenamedata's
        // response arrives.
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(DealSelectGameActivity.this, DealSelectType.class);
                // The game name is the only value passed on; the next screen reads it back under
                // the "gamename" key.
                intent.putExtra("gamename", ((DealScreenGameResult.CBean) adapter.getData().get(position)).getGamename());
                startActivity(intent);
                // Finishing here keeps this picker off the back stack, so backing out of the type
                // screen does not return to it.
                finish();
            }
        });
        getGamenamedata();
    }

    private void getGamenamedata() {
        // The empty first argument is passed as is, and the callback updates the adapter only for
        // a non-empty result list.
        NetWork.getInstance(this).getGamename("",new OkHttpClientManager.ResultCallback<DealScreenGameResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DealScreenGameResult response) {
                // A null response, a null list or an empty list leaves the grid as it was, and
                // onError does nothing, so a failed request also leaves it unchanged.
                if(response != null&&response.getC()!=null   &&
                        response.getC().size()>0){
                    adapter.setNewData(response.getC());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    class ListAdapter extends BaseQuickAdapter<DealScreenGameResult.CBean,BaseViewHolder>{

        public ListAdapter(List<DealScreenGameResult.CBean> data) {
            super(R.layout.game_name_item,data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DealScreenGameResult.CBean item) {
            ImageView img = helper.getView(R.id.game_icon);
            // If the pic1 image fails to load, the no_png mipmap is shown instead.
            Glide.with(mContext).load(item.getPic1()).error(R.mipmap.no_png).into(img);
            helper.setText(R.id.game_name,item.getGamename());
        }
    }
}
