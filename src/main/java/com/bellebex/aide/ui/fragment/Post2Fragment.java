/*
 * Community screen: a slide banner, a row of up to four topics plus an "all topics" cell, and a
 * post list switched by two tabs. initView wires the views, pull-to-refresh, the tabs and the
 * scroll paging. Selecting the second tab there sends the first post request. initData loads the
 * slides, notices and topics independently. getData fetches one page of posts: page 1 clears the
 * list and puts the stored notices on top. Paging follows the NestedScrollView reaching its
 * bottom, gated by the loading and end flags, while the requests counter discards replies that a
 * later request has overtaken. Sticky MessageReadResult events show or hide the unread badge, and
 * onDestroy unregisters from EventBus.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.MainImageResult;
import com.bellebex.aide.domain.MessageReadResult;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.domain.TopicResult;
import com.bellebex.aide.domain.VideoPlayMessage;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.EditActivity;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.MessageActivity;
import com.bellebex.aide.ui.activity.Post2DetailActivity;
import com.bellebex.aide.ui.activity.PostSearchActivity;
import com.bellebex.aide.ui.activity.TopicActivity;
import com.bellebex.aide.ui.activity.TopicListActivity;
import com.bellebex.aide.ui.adapter.Posts2Adapter;
import com.bellebex.aide.ui.adapter.TopicAdapter;
import com.bellebex.aide.util.LogUtils;
import com.bellebex.aide.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Post2Fragment extends BaseLazyLoadFragment implements View.OnClickListener {

    private ConvenientBanner banner;
    /**
     * Slide picture URLs handed to the banner, one per slide in the reply.
     */
    private List<String> networkImages=new ArrayList<>();
    private TabLayout tabPost;
    private RecyclerView rvTopic,rvPost;
    private NestedScrollView nest;
    private SwipeRefreshLayout refreshLayout;
    private TopicAdapter topicAdapter;
    private Posts2Adapter postsAdapter;
    private CardView cv;
    private ImageView ivEdit,ivMessage;
    /**
     * Up to four topics, followed by one empty bean that stands for the "all topics" cell.
     */
    private List<TopicResult.CBean> topicData=new ArrayList<>();
    /**
     * Notice posts, inserted ahead of the posts whenever a page-1 reply arrives.
     */
    private List<PostList2Result.CBean.ListsBean> notice=new ArrayList<>();
    /**
     * page is the next page to request. postType is 2 for the first tab and 1 for the second, and
     * is sent with each list request.
     */
    private int page=1,postType=2;
    /**
     * requests counts the post-list requests, and only the reply to the latest one is used;
     * loading is set while it is out, and end once the last page has come.
     */
    private int requests=0;
    private boolean loading=false,end=false;
    private  TextView tvSearch,tvPoint;

    public static Post2Fragment getInstance() {

        return new Post2Fragment();
    }

    @Override
    protected void initView() {
        // Registering delivers any sticky event at once, before tvPoint is found, which is why the
        // subscriber checks tvPoint for null.
        EventBus.getDefault().register(this);
        tvSearch=(TextView) findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(this);
        tvPoint=(TextView)findViewById(R.id.tv_point) ;
        refreshLayout=(SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        cv=(CardView) findViewById(R.id.cv);
        banner=(ConvenientBanner) findViewById(R.id.cb_tab);
        tabPost= (TabLayout) findViewById(R.id.tab_community);
        ivEdit=(ImageView) findViewById(R.id.iv_edit);
        ivMessage=(ImageView) findViewById(R.id.iv_message);
        rvTopic=(RecyclerView) findViewById(R.id.rv_topic);
        rvPost=(RecyclerView) findViewById(R.id.rv_community);
        ivEdit.setOnClickListener(this);
        ivMessage.setOnClickListener(this);

        // Notices and page 1 are requested in parallel. The page-1 reply inserts whatever notices
        // are stored when it lands, and re-enables the load-more that is turned off here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                postsAdapter.setEnableLoadMore(false);
                getNotice();
                getData(page++);
            }
        });
        initTopic();
        initRV();
        tabPost.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions other than 0 and 1 keep the current postType.
                switch (tab.getPosition()){
                    case 0:
                        postType=2;
                        break;
                    case 1:
                       postType=1;
                        break;
                }

               // Restarts from page 1. The requests counter makes any reply still due for the
               // previous tab be dropped.
               page=1;
                getData(page++);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first tab starts selected, so switching to the second fires onTabSelected, which
        // sets postType 1 and requests page 1.
        tabPost.getTabAt(1).select();
        nest=(NestedScrollView) findViewById(R.id.nest);
        nest.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll lands exactly on the bottom, where child height minus
                // viewport height equals scrollY; the posts list pages from here, not from the
                // adapter's load-more, and asks for nothing while a page is out or after the last.
                if(scrollY==v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()&&!loading&&!end)
                    getData(page++);
            }
        });
    }

    private void initTopic() {

        topicAdapter=new TopicAdapter(R.layout.post2_topic_item,topicData);
        // Five columns fit the four topics and the "all topics" cell in one row.
        GridLayoutManager manager=new GridLayoutManager(getAttachActivity(),5);
        rvTopic.setLayoutManager(manager);
        rvTopic.setAdapter(topicAdapter);
        topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The last cell is the empty placeholder added in getTopic, so it opens the list
                // instead of a topic.
                if(position==topicData.size()-1){
                    startActivity(TopicListActivity.class);
                }else{
                    Intent intent=new Intent(getAttachActivity(), TopicActivity.class);
                    intent.putExtra("data",(Serializable)topicData.get(position));
                    startActivity(intent);
                }
            }
        });

    }

    private void initRV() {
        postsAdapter=new Posts2Adapter(new ArrayList<>());
        LinearLayoutManager manager=new LinearLayoutManager(getAttachActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        rvPost.setLayoutManager(manager);
        rvPost.setAdapter(postsAdapter);
        // The listener does nothing: pages are requested from the scroll listener, and getData
        // only sets the adapter's load-more footer state.
        postsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }
        },rvPost);
        postsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getAttachActivity(), Post2DetailActivity.class);
                intent.putExtra("pid",postsAdapter.getData().get(position).getId());
                // Uses the same request code as the edit screen; onActivityResult reloads on a
                // result code of 7856.
                startActivityForResult(intent,7856);
            }
        });
    }

    @Override
    protected void initData() {

        // Posts are not requested here; the tab selection in initView starts them.
        getSlide();
        getNotice();
        getTopic();
    }

    private void getNotice() {
        NetWork.getInstance(getAttachActivity()).getPostNotice(new OkHttpClientManager.ResultCallback<PostList2Result>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(PostList2Result response) {
                if (response == null||response.getC()==null) return;
                // Cleared first, so repeated refreshes replace the notices instead of duplicating
                // them.
                notice.clear();
                for(PostList2Result.CBean.ListsBean bean:response.getC().getLists()){
                    // Item type 5855 is the one also given to top posts in getData, so notices
                    // are drawn like top posts.
                    bean.setItemType(5855);
                    notice.add(bean);
                }
            }
        });
    }

    private void getSlide() {

        NetWork.getInstance(getAttachActivity()).getPostSlide(new OkHttpClientManager.ResultCallback<List<MainImageResult>>() {
            @Override
            public void onError(Request request, Exception e) {
                cv.setVisibility(View.GONE);

            }

            @Override
            public void onResponse(final List<MainImageResult> response) {
                if(response==null||response.size()==0) {
                    cv.setVisibility(View.GONE);
                    return;
                }
                for(MainImageResult result:response){
                    networkImages.add(result.getSlide_pic());

                }
                banner.setPages(new CBViewHolderCreator() {
                                    @Override
                                    public Holder createHolder(View itemView) {
                                        return new NetWorkImageHolderView(itemView,getAttachActivity());
                                    }

                                    @Override
                                    public int getLayoutId() {
                                        return R.layout.item_localimage;
                                    }
                                }, networkImages)
                        .setPointViewVisible(true)
                        .startTurning(2000)
                        .setPageIndicator(new int[]{R.drawable.banner_circle_indicator, R.drawable.banner_round_indicator})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // Maps the slide type to an action: "1" opens a post, "2" a game,
                                // "3" a web page, "4" plays a video. Any other type leaves -1, and
                                // the click does nothing.
                                int action=-1;
                                switch (response.get(position).getType()){
                                    case "1":
                                        action=0;
                                        break;
                                    case "2":
                                        action=1;
                                        break;
                                    case "3":
                                        action=2;
                                        break;
                                    case "4":
                                        action=3;
                                        break;
                                }
                                switch (action){
                                    case 0:
                                        Intent intent=new Intent(getAttachActivity(), Post2DetailActivity.class);
                                        intent.putExtra("pid",response.get(position).getTid());
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        Intent intent2=new Intent(getAttachActivity(), GameDetailActivity.class);
                                        intent2.putExtra("gid",response.get(position).getGid());
                                        startActivity(intent2);
                                        break;
                                    case 2:
                                        Util.openWeb(getAttachActivity(),response.get(position).getSlide_name(),response.get(position).getSlide_url());
                                        break;
                                    case 3:
                                        // The video id is stored in the application field and also
                                        // posted as a sticky event, so a subscriber that registers
                                        // later still receives it.
                                        MyApplication.videoId=response.get(position).getResources();
                                        EventBus.getDefault().postSticky(new VideoPlayMessage(response.get(position).getResources(),true));
                                        break;
                                }
                            }
                        });
                cv.setVisibility(View.VISIBLE);
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Every button here needs a login; without one, the login screen opens instead.
        if(!Util.isLogin(getAttachActivity())) {
            startActivity(LoginActivity.class);
            return;
        }
        switch (v.getId()){
            case R.id.iv_edit:
                startActivityForResult(new Intent(getAttachActivity(), EditActivity.class),7856);
                break;
            case R.id.iv_message:
                startActivity(MessageActivity.class);
                break;
            case R.id.tv_search:
                startActivity(PostSearchActivity.class);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.post2_fragment;
    }
    /**
     * Requests page p of the current postType and appends it to the posts adapter.
     */
    private void getData(int p){
        // A reply to a request that a later one (a tab switch or refresh) has overtaken is dropped.
        final int sent=++requests;
        // While this is true, the scroll listener requests nothing.
        loading=true;
        NetWork.getInstance(getAttachActivity()).getPostList2(p, "0", postType, new OkHttpClientManager.ResultCallback<PostList2Result>() {

            @Override
            public void onError(Request request, Exception e) {
                if(sent!=requests) return;
                loading=false;
                // The failed page is asked for again by the next scroll to the bottom.
                page--;
                // The adapter shows the empty view only when it holds no items, so a failed later
                // page keeps the loaded posts on screen.
                postsAdapter.setEmptyView(R.layout.empty_error);
                refreshLayout.setRefreshing(false);
                postsAdapter.loadMoreFail();
                e.printStackTrace();
            }

            @Override
            public void onResponse(PostList2Result response) {
                if(sent!=requests) return;
                loading=false;
                refreshLayout.setRefreshing(false);
                // After a missing body, loading is cleared but page is not stepped back, so the
                // next scroll to the bottom asks for the page after it.
                if (response == null||response.getC()==null) return;
                // Page 1 comes from setup, a tab switch, a refresh or a returned result. The list
                // is emptied, the notices are put first, and load-more is turned back on.
                if (p == 1) {
                    postsAdapter.getData().clear();
                    postsAdapter.notifyDataSetChanged();
                    LogUtils.e("我看看"+notice.size());
                    if(notice!=null) postsAdapter.addData(0,notice);
                    postsAdapter.setEnableLoadMore(true);

                }
                for(PostList2Result.CBean.ListsBean post:response.getC().getLists()){
                    // Top posts ("1") get item type 5855, the same as the notices; all others get
                    // 5899.
                    if(post.getTop()!=null&&post.getTop().equals("1")){
                        post.setItemType(5855);
                    }else {
                        post.setItemType(5899);
                    }
                    postsAdapter.addData(post);
                }
                // totalpage is a string. An empty value counts as the last page. Otherwise nowpage
                // 2 with "2" gives end true and stops scroll paging, while nowpage 1 with "3"
                // keeps it going.
                end=response.getC().getTotalpage().equals("")||response.getC().getNowpage()>=Integer.valueOf(response.getC().getTotalpage());
                if(!end)
                postsAdapter.loadMoreComplete();
                else postsAdapter.loadMoreEnd();
            }

        });
    }

    private void getTopic(){
        NetWork.getInstance(getAttachActivity()).getTopicList(new OkHttpClientManager.ResultCallback<TopicResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }


            @Override
            public void onResponse(TopicResult response) {
                // Topics are appended without clearing, and this runs only from initData.
                if(response==null||response.getC()==null) return;
                // Shows at most four of the server's topics; items beyond four are ignored.
                for(int i=0;i<4&&i<response.getC().size();i++){
                    topicData.add(response.getC().get(i));
                }
                // The empty bean is the last cell, which the click handler treats as "all
                // topics".
                topicData.add(new TopicResult.CBean());
                topicAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * As a sticky POSTING subscriber, it runs on the posting thread and also receives the last
     * event posted before registration.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.POSTING)
    public void getData(MessageReadResult result){
        if(tvPoint==null) return;
      // A read result hides the badge; otherwise the badge shows the unread quantity.
      if(result.isRead())  tvPoint.setVisibility(View.GONE);
      else{
          LogUtils.e("有未读消息");
          tvPoint.setVisibility(View.VISIBLE);
          tvPoint.setText(result.getQuantity());
      }
    }
    @Override
    public void onDestroy() {
        // Unregisters only when registered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares the result code, not the request code, with 7856. A detail or edit screen that
        // returns it makes the list reload from page 1.
        if(resultCode==7856){
            page=1;
            getData(page++);
        }
    }
}
