/*
 * Builds the game channel screen. initView binds the fixed views, sizes the banner card, and sets
 * up pull-to-refresh and the video row. initData then calls getdata, which fetches the main data
 * and fills each section from the response. The response is kept in the data field, and the
 * section builders and their click listeners read from that field rather than taking it as a
 * parameter, so it must be assigned before they run. Each refresh repeats the same fetch and
 * rebuilds only the sections present in the new response, while the others keep what they last
 * showed. Leaving the screen pauses and releases all videos.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.NewMainData;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.CheatSumActivity;
import com.bellebex.aide.ui.activity.DealDetalisActivity;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.HuoDongActivity;
import com.bellebex.aide.ui.activity.MainSumFragmentActivity;
import com.bellebex.aide.ui.activity.SampleCoverVideo;
import com.bellebex.aide.ui.activity.ServerActivity;
import com.bellebex.aide.ui.activity.VideoListActivity;
import com.bellebex.aide.ui.adapter.FlipperAdapter;
import com.bellebex.aide.util.RecycViewFixedPoint;
import com.bellebex.aide.util.Util;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 游戏频道
 */
public class GameFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    private ConvenientBanner cb_tab;    //轮播图
    private HotGameAdapter hotGameAdapter;
    private DealAdapter dealAdapter;
    private PhotoAdapter photoAdapter;
    /**
     * Latest non-null response, replaced on each onResponse. The list and jump listeners read it
     * at click time, so a click after a refresh uses the newest entries.
     */
    private NewMainData data;
    private SwipeRefreshLayout refresh;
    /**
     * Sent as the page argument of GetMainData. Nothing in this class changes it, so every fetch
     * asks for page 1.
     */
    private int pagecode = 1;
    private ImageView doudou_image;
    private ImageView huodong_image;
    private TextView huodong_tips;
    private TextView huodong_name;
    private CardView cad_cardview;
    private LinearLayout li1;
    private ImageView today_game_icon;
    private ImageView server_game_icon;


    /**
     * Creates the fragment with no arguments; all content comes from the network in getdata.
     */
    public static GameFragment getInstance() {
        GameFragment fragment = new GameFragment();
        return fragment;
    }

    @Override
    protected void initView() {
        cb_tab = (ConvenientBanner) findViewById(R.id.cb_tab);
        doudou_image=(ImageView)findViewById(R.id.doudou_image);
        findViewById(R.id.re1).setOnClickListener(this);
        findViewById(R.id.re2).setOnClickListener(this);
        findViewById(R.id.re3).setOnClickListener(this);
        findViewById(R.id.re4).setOnClickListener(this);
        findViewById(R.id.re5).setOnClickListener(this);
        huodong_image = (ImageView) findViewById(R.id.huodong_image);
        huodong_tips = (TextView) findViewById(R.id.huodong_tips);
        huodong_name = (TextView) findViewById(R.id.huodong_name);
        cad_cardview = (CardView) findViewById(R.id.cad_cardview);
        // The card's width is 0 until it has been laid out, so the resize is posted 100 ms later.
        // The height becomes width / 2.84: a 1000 px wide card gets 1000 / 2.84 = 352.1, truncated
        // to 352 px.
        cad_cardview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cast requires the card's parent in game_fragment to be a RelativeLayout; any
                // other parent makes it throw ClassCastException.
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) cad_cardview.getLayoutParams();
                linearParams.height = Double.valueOf(cad_cardview.getWidth() / 2.84).intValue();
                cad_cardview.setLayoutParams(linearParams);
            }
        }, 100);
        // initlist creates the video adapter with no data here so that getdata can later call
        // setNewData on it. The other lists are built only once a response arrives.
        initRefresh();
        initlist();
    }


    //初始化刷新
    private void initRefresh() {
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setEnabled(true);
        // Pulling down re-runs the same fetch, and both callbacks of getdata stop the spinner.
        refresh.setOnRefreshListener(() -> getdata());
    }


    //热门游戏列表
    private RecyclerView game_list;

    /**
     * Called from getdata after data has been set and the hot game list is known to be non-empty.
     * Each call makes a new adapter over the current list, replacing the previous one.
     */
    private void initGameList() {
        game_list = (RecyclerView) findViewById(R.id.game_list);
        game_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        hotGameAdapter = new HotGameAdapter(data.getHotgame());
        game_list.setAdapter(hotGameAdapter);
        hotGameAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                // Reads the entry by position from the data field, which holds the same list the
                // adapter was built on until the next response replaces it.
                intent.putExtra("gid", data.getHotgame().get(position).getId());
                startActivity(intent);
            }
        });

    }

    //交易列表
    private RecyclerView deal_list;

    /**
     * Same pattern as initGameList, for the transactionhot list. The detail screen receives the
     * entry id under the key id rather than gid.
     */
    private void initDealList() {
        deal_list = (RecyclerView) findViewById(R.id.deal_list);
        deal_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        dealAdapter = new DealAdapter(data.getTransactionhot());
        deal_list.setAdapter(dealAdapter);
        dealAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), DealDetalisActivity.class);
                intent.putExtra("id", data.getTransactionhot().get(position).getId());
                startActivity(intent);

            }
        });
    }


    //名人力荐
    private RecyclerView photo_list;

    /**
     * Shows the mingren list with no click handling. It is rebuilt with a new adapter on each
     * response that has entries.
     */
    private void initphotolist() {
        photo_list = (RecyclerView) findViewById(R.id.photo_list);
        photo_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new PhotoAdapter(data.getMingren());
        photo_list.setAdapter(photoAdapter);
    }


    private TextView tv_sum, tv_server, tv_cheat, tv_collection, tv_video;
    private TextView server_game_name, server_game_jianjie, server_down_size, server_jump;

    /**
     * Called only when data.getServer() is non-null. Each call rebinds the views and replaces the
     * jump listener, which reads gid from data at click time.
     */
    private void initServer() {
        server_game_name = (TextView) findViewById(R.id.server_game_name);
        server_game_jianjie = (TextView) findViewById(R.id.server_game_jianjie);
        server_down_size = (TextView) findViewById(R.id.server_down_size);
        server_jump = (TextView) findViewById(R.id.server_jump);
        server_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),GameDetailActivity.class);
                intent.putExtra("gid",data.getServer().getGid());
                startActivity(intent);
            }
        });
        server_game_icon = (ImageView) findViewById(R.id.server_game_icon);
        Glide.with(getActivity()).load(data.getServer().getPic()).error(R.mipmap.no_png).into(server_game_icon);
        // The download count is parsed as a number and divided by 10000 for display in units of 万.
        // For example, "25000" gives 2.5 and the text 2.5万次下载| followed by the game size. A count
        // that is not a parsable number makes parseDouble throw.
        server_down_size.setText((Double.parseDouble(data.getServer().getDownloadnum()) / 10000) + "万次下载|" + data.getServer().getGamesize());
        server_game_jianjie.setText(data.getServer().getTypeword());
        server_game_name.setText(data.getServer().getGamename());
    }

    private TextView today_game_name, today_jianjie, today_down_size, today_jump;

    /**
     * Mirrors initServer for the today entry, using gameid for the jump and pic1 for the icon;
     * called only when data.getToday() is non-null.
     */
    private void inittoday() {
        today_game_name = (TextView) findViewById(R.id.today_game_name);
        today_jianjie = (TextView) findViewById(R.id.today_jianjie);
        today_down_size = (TextView) findViewById(R.id.today_down_size);
        today_jump = (TextView) findViewById(R.id.today_jump);
        today_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),GameDetailActivity.class);
                intent.putExtra("gid",data.getToday().getGameid());
                startActivity(intent);
            }
        });
        today_game_icon = (ImageView) findViewById(R.id.today_game_icon);
        Glide.with(getActivity()).load(data.getToday().getPic1()).error(R.mipmap.no_png).into(today_game_icon);
        // Same 万 conversion as the server card: "1200" is shown as 0.12万次下载| followed by the size.
        today_down_size.setText((Double.parseDouble(data.getToday().getDownloadnum()) / 10000) + "万次下载|" + data.getToday().getGamesize());
        today_jianjie.setText(data.getToday().getTypeword());
        today_game_name.setText(data.getToday().getGamename());

    }

    private RecyclerView video_list;
    private ListVideoAdapter videoAdapter;

    /**
     * Builds the horizontal video row once with an empty adapter, since BaseQuickAdapter treats
     * null data as an empty list. getdata later fills it with setNewData.
     */
    private void initlist() {
        videoAdapter = new ListVideoAdapter(null);
        video_list = (RecyclerView) findViewById(R.id.video_list);
        video_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        video_list.setAdapter(videoAdapter);
        RecycViewFixedPoint fixedPoint=new RecycViewFixedPoint(video_list, 0, new RecycViewFixedPoint.Listener() {
            @Override
            public void jump(int position) {
            }
        });
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getActivity(),GameDetailActivity.class);
                // Reads from the adapter's own data rather than the data field, and appends an
                // empty string so the gid extra is sent as a String.
                intent.putExtra("gid",videoAdapter.getData().get(position).getId()+"");
                startActivity(intent);
            }
        });



    }

    /**
     * Binds each video entry to a player cell in main_video_item, with the title, back button and
     * musicnumber views hidden.
     */
    class ListVideoAdapter extends BaseQuickAdapter<NewMainData.VideoBean, BaseViewHolder> {
        public ListVideoAdapter(List<NewMainData.VideoBean> data) {
            super(R.layout.main_video_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, NewMainData.VideoBean item) {
            final ImageView view = helper.getView(R.id.game_icon);
            final SampleCoverVideo gsyVideoPlayer = helper.getView(R.id.video_player);
            final LayoutInflater layoutInflater = new LayoutInflater(mContext) {
                @Override
                public LayoutInflater cloneInContext(Context context) {
                    return null;
                }
            };

            // setUpLazy records the URL and title without preparing the player; preparation is
            // deferred until playback starts.
            gsyVideoPlayer.loadCoverImage(item.getPic(), 1);
            gsyVideoPlayer.setUpLazy(item.getUrl(), false, null, null, "这是title");
            gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
            gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
            gsyVideoPlayer.musicnumber.setVisibility(View.GONE);

            //增加全屏
            gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gsyVideoPlayer.startWindowFullscreen(mContext, false, true);
                }
            });

            // Tag and position both come from the holder's position, which lets GSYVideoManager
            // tell which row owns the current playback as rows are recycled.
            gsyVideoPlayer.setPlayTag(helper.getPosition() + "");

            gsyVideoPlayer.setPlayPosition(helper.getPosition());

            // Full screen picks its orientation from the video size, losing audio focus does not
            // release the player, and touch gestures are off for the inline cell.
            gsyVideoPlayer.setAutoFullWithSize(true);
            gsyVideoPlayer.setReleaseWhenLossAudio(false);
            gsyVideoPlayer.setShowFullAnimation(true);
            gsyVideoPlayer.setIsTouchWiget(false);

        }
    }

    @Override
    protected void initData() {
        // Runs the first fetch; later fetches come from pull-to-refresh.
        getdata();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Each of the five entry tiles opens its own screen, and any other id falls through to the
        // empty default.
        switch (v.getId()) {
            case R.id.re1:
                Util.JumpActivity(getActivity(), MainSumFragmentActivity.class);
                break;
            case R.id.re2: //最近开服
                Util.JumpActivity(getActivity(), ServerActivity.class);
                break;
            case R.id.re3:
                Util.JumpActivity(getActivity(), CheatSumActivity.class);
                break;
            case R.id.re4: //最新活动
                Util.JumpActivity(getActivity(), HuoDongActivity.class);
                break;
            case R.id.re5: //最新视频
                Util.JumpActivity(getActivity(), VideoListActivity.class);

                break;
            default:
                break;
        }
    }


    public void getdata() {
        // The callback fills the UI directly from the response, so it relies on the view fields
        // assigned in initView being in place.
        NetWork.getInstance(getActivity()).GetMainData(pagecode + "", new OkHttpClientManager.ResultCallback<NewMainData>() {
            @Override
            public void onError(Request request, Exception e) {
                // The null check covers a callback arriving before initRefresh has assigned
                // refresh.
                if (refresh != null) {     //刷新状态
                    refresh.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(final NewMainData response) {
                if (refresh != null) {     //刷新状态
                    refresh.setRefreshing(false);
                }
                if (response != null) {
                    // Must be assigned before the section builders below, since they read the data
                    // field and not the response parameter.
                    data = response;
                    //轮播
                    if (response.getSlide() != null) {
                        getSlideData(response.getSlide());
                    }
                    if (response.getToday() != null) {
                        inittoday();
                    }

                    if (response.getNewuser() != null) {
                        // The image opens the entry's openurl in a web page titled 新人福利.
                        Glide.with(getActivity()).load(response.getNewuser().getPic1()).into(huodong_image);
                        huodong_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.openWeb(getActivity(), "新人福利", response.getNewuser().getOpenurl());
                            }
                        });
                    }
                    // Sections are rebuilt only when present and non-empty; a missing or empty
                    // list leaves whatever the previous response put there.
                    if (response.getTransactionhot() != null && response.getTransactionhot().size() > 0) {
                        initDealList();
                    }
                    if (response.getHotgame() != null && response.getHotgame().size() > 0) {
                        initGameList();
                    }
                    if (response.getMingren() != null && response.getMingren().size() > 0) {
                        initphotolist();
                    }
                    if (response.getServer() != null) {
                        initServer();
                    }
                    if (response.getVideo() != null && response.getVideo().size() > 0) {
                        // setNewData swaps the existing adapter's list instead of creating a new
                        // adapter as the other lists do.
                        videoAdapter.setNewData(response.getVideo());
                    }
                    if(response.getDoudou()!=null){

                        // Falls back to zhishi_show1 if the image fails to load. A click opens the
                        // entry's openurl with its post_title as the page title.
                        Glide.with(getActivity()).load(response.getDoudou().getPic1()).error(R.mipmap.zhishi_show1).into(doudou_image);
                        doudou_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              Util.openWeb(getActivity(),response.getDoudou().getPost_title(),response.getDoudou().getOpenurl());
                            }
                        });
                    }
                    if (response.getMsg() != null && response.getMsg().size() > 0) {

                        // Each message becomes one flipper line coloured mainmsg over its full
                        // length. For example, originator "A" and game "B" give 亲爱的用户A上架了【B】的商品.
                        AdapterViewFlipper vf = (AdapterViewFlipper) findViewById(R.id.vf);
                        List<SpannableString> strings = new ArrayList<>();
                        for (int i = 0; i < data.getMsg().size(); i++) {
                            String msg = "亲爱的用户" + data.getMsg().get(i).getOriginator_name() + "上架了【" + data.getMsg().get(i).getGamename() + "】的商品";
                            SpannableString spannableString = new SpannableString(msg);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mainmsg)), 0, msg.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            strings.add(spannableString);
                        }
                        // A new FlipperAdapter replaces the previous one on every response that
                        // has messages.
                        vf.setAdapter(new FlipperAdapter(strings, getAttachActivity()));
                    }

                }
            }
        });

    }

    /**
     * Banner image URLs, cleared and refilled on each slide update so repeated refreshes do not
     * pile up duplicates.
     */
    private List<String> networkImages = new ArrayList<>();


    /**
     * Rebuilds the banner pages from the slide list. Positions in networkImages match positions in
     * response, which the click handler relies on.
     */
    private void getSlideData(final List<NewMainData.SlideBean> response) {
        networkImages.clear();
        for (NewMainData.SlideBean item : response) {
            networkImages.add(item.getSlide_pic());
        }

        // Pages auto-turn every 2000 ms, with a centred two-image indicator.
        cb_tab.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Holder createHolder(View itemView) {
                        return new NetWorkImageHolderView(itemView, getActivity());
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.item_localimage;
                    }
                }, networkImages)
                .setPointViewVisible(true)
                .startTurning(2000)
                .setPageIndicator(new int[]{R.mipmap.wancms_point_black, R.mipmap.wancms_point_bule})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // A slide with no gid, or with gid "0", shows a toast instead of opening a
                        // game. The null check must come first because equals is then called on
                        // the gid.
                        if(response.get(position).getGid()==null){
                            toast("未绑定游戏！");
                            return;
                        }
                        if (response.get(position).getGid().equals("0")) {
                            toast("未绑定游戏！");
                        } else {
                            Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                            intent.putExtra("gid", response.get(position).getGid());
                            startActivity(intent);
                        }
                    }
                });
        // With zero or one image, looping is turned off after the pages are set.
        if (networkImages.size() < 2) {
            cb_tab.setCanLoop(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and then releasing all players stops any inline video when the fragment is
        // paused.
        GSYVideoManager.onPause();
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every id looked up in initView and the section builders.
        return R.layout.game_fragment;
    }
}
