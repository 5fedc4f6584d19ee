/*
 * Builds a strip of up to four related games for a game detail screen: it inflates a layout, looks
 * up four icon, name and container slots, then asks the network layer for games related to gid and
 * fills the slots from the reply. Tapping a slot opens GameDetailActivity for that game and
 * finishes the current activity, so the new detail screen replaces this one rather than stacking
 * on it. The list gameDatas is shared between the network callback, which fills it, and onClick,
 * which reads it by slot index. Callers obtain the finished view through getView.
 */
package com.bellebex.aide.ui.View;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ChangeGameResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.GameDetailActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 游戏详情
 */

public class DetailsGameLike implements View.OnClickListener{

    private Activity activity;
    private View containerView;
    private String gid;
    private ImageView imgGame1,imgGame2,imgGame3,imgGame4;
    private TextView tvGame1,tvGame2,tvGame3,tvGame4;
    private LinearLayout llGame1,llGame2,llGame3,llGame4;
    /**
     * Filled once by the network reply in changeGame; onClick reads it by slot index, so slot N
     * needs at least N entries, and only the slots with an entry are set VISIBLE in the reply.
     */
    private List<ChangeGameResult> gameDatas = new ArrayList<>();

    public DetailsGameLike(Activity activity,String gid) {
        this.activity = activity;
        this.gid = gid;
    }

    /**
     * Inflates with a null parent, so the view has no layout params until the caller adds it; init
     * must run after inflation because it looks up children of containerView.
     */
    private View Instance(){
        containerView = activity.getLayoutInflater().inflate(R.layout.details_game_like,null);
        init();
        return containerView;
    }

    /**
     * Each call builds a fresh instance and returns that instance's view, so every call inflates a
     * new layout and starts its own network request, while the object this is called on keeps its
     * view fields unset.
     */
    public View getView(){
        return new DetailsGameLike(activity,gid).Instance();
    }

    /**
     * All child lookups must finish before changeGame, because its callback writes into these
     * views.
     */
    private void init(){
        imgGame1 = containerView.findViewById(R.id.game_icon1);
        imgGame2 = containerView.findViewById(R.id.game_icon2);
        imgGame3 = containerView.findViewById(R.id.game_icon3);
        imgGame4 = containerView.findViewById(R.id.game_icon4);

        tvGame1 = containerView.findViewById(R.id.gamename1);
        tvGame2 = containerView.findViewById(R.id.gamename2);
        tvGame3 = containerView.findViewById(R.id.gamename3);
        tvGame4 = containerView.findViewById(R.id.gamename4);

        llGame1 = containerView.findViewById(R.id.game_detail_game1);
        llGame2 = containerView.findViewById(R.id.game_detail_game2);
        llGame3 = containerView.findViewById(R.id.game_detail_game3);
        llGame4 = containerView.findViewById(R.id.game_detail_game4);

        llGame1.setOnClickListener(this);
        llGame2.setOnClickListener(this);
        llGame3.setOnClickListener(this);
        llGame4.setOnClickListener(this);

        changeGame();
    }

    /**
     * Every case follows one pattern: slot k opens entry k-1 of gameDatas, passing its id as the
     * gid extra, then finishes this activity; for example, tapping game_detail_game3 reads
     * gameDatas.get(2).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.game_detail_game1:
                Intent intent1 = new Intent(activity, GameDetailActivity.class);
                intent1.putExtra("gid",gameDatas.get(0).getId());
                activity.startActivity(intent1);
                activity.finish();
                break;

            case R.id.game_detail_game2:
                Intent intent2 = new Intent(activity, GameDetailActivity.class);
                intent2.putExtra("gid",gameDatas.get(1).getId());
                activity.startActivity(intent2);
                activity.finish();
                break;

            case R.id.game_detail_game3:
                Intent intent3 = new Intent(activity, GameDetailActivity.class);
                intent3.putExtra("gid",gameDatas.get(2).getId());
                activity.startActivity(intent3);
                activity.finish();
                break;

            case R.id.game_detail_game4:
                Intent intent4 = new Intent(activity, GameDetailActivity.class);
                intent4.putExtra("gid",gameDatas.get(3).getId());
                activity.startActivity(intent4);
                activity.finish();
                break;

        }
    }

    private void changeGame(){
        // Requests related games for gid with the fixed arguments "0" and "cps001"; the reply
        // arrives through the callback below, and errors are dropped, leaving the slots as they
        // are.
        NetWork.getInstance(activity).getGameDetailsChangeGame(gid, "0", "cps001", new OkHttpClientManager.ResultCallback<List<ChangeGameResult>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(List<ChangeGameResult> result) {
                // The screen may be gone by the time the reply arrives; images cannot load into it.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // A null reply leaves gameDatas empty and sets no slot VISIBLE.
                if(result != null){
                    gameDatas.addAll(result);
                    // The same image stands in both while an icon loads and when its load fails.
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.no_png)
                            .error(R.mipmap.no_png);
                    // Only the first four games are shown; each case falls through to fill the lower slots
                    switch (Math.min(result.size(), 4)){
                        // Example: a reply of 6 games caps to 4, so slots 4, 3, 2 and 1 are filled
                        // from indices 3 down to 0; a reply of 2 enters at case 2 and fills only
                        // slots 2 and 1.
                        case 4:
                            llGame4.setVisibility(View.VISIBLE);
                            tvGame4.setText(result.get(3).getGamename());
                            Glide.with(activity).load(result.get(3).getPic1()).apply(options).into(imgGame4);
                        case 3:
                            llGame3.setVisibility(View.VISIBLE);
                            tvGame3.setText(result.get(2).getGamename());
                            Glide.with(activity).load(result.get(2).getPic1()).apply(options).into(imgGame3);
                        case 2:
                            llGame2.setVisibility(View.VISIBLE);
                            tvGame2.setText(result.get(1).getGamename());
                            Glide.with(activity).load(result.get(1).getPic1()).apply(options).into(imgGame2);
                        case 1:
                            llGame1.setVisibility(View.VISIBLE);
                            tvGame1.setText(result.get(0).getGamename());
                            Glide.with(activity).load(result.get(0).getPic1()).apply(options).into(imgGame1);
                            break;
                        // Reached only for an empty list, since the value is capped at 4 and a
                        // null list never gets this far.
                        default:break;
                    }
                }
            }
        });
    }
}
