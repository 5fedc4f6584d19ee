/*
 * Shows a compilation of games: a header image and description, then a paged list of games with
 * their benefit tags. Tapping a game opens GameDetailActivity with its game id. onCreate styles
 * the status bar, wires the list in init and requests the first page. getdata fills the header and
 * replaces the list on page 1, appends on later pages, and marks the end once the server's current
 * page equals its total. The shared page and isOver fields drive load-more, and errors are
 * ignored, so the list keeps whatever it already had.
 */
package com.bellebex.aide.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.GameClassResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import java.util.List;

import okhttp3.Request;

public class HuoDongActivity extends Activity {
    private ImageView back;
    private TextView Collection_Explain;
    private NestedScrollView scrollview;
    private RecyclerView Collection_list;
    private ImageView Collection_topImage;
    private String id;
    private ListAdapter adapter;
    private TextView post_title;

    private String edition = "";
    /**
     * Set once the last page has arrived; after that, load-more ends without sending a request.
     */
    private boolean isOver = false;
    /**
     * Page that getdata fetches next; the load-more listener increments it before each call.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huo_dong);
        ImmersionBar.with(this)
                .statusBarColor(R.color.toolbarcolor)
                .statusBarDarkFont(true, 0f)
                .init();
        init();
        getdata();
    }

    public void init() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Collection_topImage = findViewById(R.id.Collection_topImage);
        Collection_Explain = findViewById(R.id.Collection_Explain);
        Collection_list = findViewById(R.id.Collection_list);
        Collection_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Starts with no data; the first response supplies the list through setNewData.
        adapter = new ListAdapter(null);
        Collection_list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    // Advance the page first, because getdata reads this field to choose the page
                    // it asks for.
                    page++;
                    getdata();
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(HuoDongActivity.this, GameDetailActivity.class);
                // The cast matches the adapter's item type; the game id goes out under the "gid"
                // extra.
                intent.putExtra("gid", ((GameClassResult.CompilationGameBean) adapter.getData().get(position)).getGameid());
                startActivity(intent);
            }
        });
    }

    public void getdata() {
        // The page number is sent as a string.
        NetWork.getInstance(this).getHuodong(page + "", new OkHttpClientManager.ResultCallback<GameClassResult>() {


            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(GameClassResult response) {
                if (response != null) {
                    // Only the first page sets the header text and top image, and setNewData
                    // replaces any list contents already there.
                    if (page == 1) {
                        Collection_Explain.setText(response.getCompilation().getPost_excerpt());
                        Glide.with(HuoDongActivity.this).load(response.getCompilation().getPic1()).into(Collection_topImage);
                        adapter.setNewData(response.getCompilation_game());

                    } else {
                        // Later pages go straight into the adapter's own list; the
                        // notifyDataSetChanged below redraws it.
                        adapter.getData().addAll(response.getCompilation_game());
                    }
                    adapter.loadMoreComplete();
                    // Equality test: for example, now_page 2 with total_page 2 sets isOver.
                    // loadMoreEnd runs after loadMoreComplete, so the end state is the one that
                    // stays.
                    if (response.getNow_page() == response.getTotal_page()) {
                        isOver = true;
                        adapter.loadMoreEnd();
                    }
                    adapter.notifyDataSetChanged();

                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    class ListAdapter extends BaseQuickAdapter<GameClassResult.CompilationGameBean, BaseViewHolder> {

        public ListAdapter(List<GameClassResult.CompilationGameBean> data) {
            super(R.layout.huodong_game_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GameClassResult.CompilationGameBean item) {
            helper.setText(R.id.gamename, item.getGamename());

            // The cover is loaded with rounded corners of 10. When pic1 is null, the image view is
            // left untouched.
            RequestOptions options=new RequestOptions();
            options.transform(new RoundedCorners(10));
            ImageView imageView=helper.getView(R.id.game_item_sdv);
            if (item.getPic1() != null) {
                Glide.with(HuoDongActivity.this).load(item.getPic1()).apply(options).into(imageView);
            }
            // box_content fills the intro first; a non-null excerpt further down replaces it.
            helper.setText(R.id.game_intro, item.getBox_content());

            // The hot badge shows only when ishot is exactly "1".
            if(item.getIshot().equals("1")){
                helper.setVisible(R.id.hot,true);
            }else {
                helper.setVisible(R.id.hot,false);
            }

            // The discount label shows only for a non-null, non-empty value. Otherwise it is set
            // to GONE so it takes no space.
            if (item.getBox_discount() != null) {
                if (!"".equals(item.getBox_discount())) {
                    helper.setText(R.id.game_item_discount, item.getBox_discount());
                    helper.setVisible(R.id.game_item_discount, true);
                } else {
                    helper.getView(R.id.game_item_discount).setVisibility(View.GONE);
                }
            } else {
                helper.getView(R.id.game_item_discount).setVisibility(View.GONE);
            }

            if (item.getExcerpt() != null) {
                helper.setText(R.id.game_intro, item.getExcerpt());
            }

            LinearLayout container = helper.getView(R.id.ll_benefit);
            // Recycled holders still carry the previous item's tags
            container.removeAllViews();
            // Each benefit string becomes one tag, and its index chooses the tag's colour.
            if (item.getFuli() != null) {
                for (int i = 0; i < item.getFuli().size(); i++) {
                    addBenefitWord(i, item.getFuli().get(i), container);
                }
            }

        }

        /**
         * 添加福利字样
         */
        private void addBenefitWord(int i, String text, ViewGroup container) {
            // Inflated with no parent, so the tag's layout params come from the addView call
            // below.
            View temView = LayoutInflater.from(mContext).inflate(R.layout.benefit_word, null);

            TextView tv = temView.findViewById(R.id.tv);
            tv.setText(text);
            // The index cycles through three backgrounds: 0 and 3 get bg_1, 1 and 4 get bg_2, 2
            // and 5 get bg_3. The default branch is reached only for a negative index.
            switch (i % 3) {
                case 0:
                    tv.setBackgroundResource(R.drawable.benefit_bg_1);
                    break;
                case 1:
                    tv.setBackgroundResource(R.drawable.benefit_bg_2);
                    break;
                case 2:
                    tv.setBackgroundResource(R.drawable.benefit_bg_3);
                    break;
                default:
                    tv.setBackgroundResource(R.drawable.benefit_bg_primary);
                    break;
            }

            // Padding values are in pixels.
            tv.setPadding(10, 5, 10, 5);
            container.addView(tv);
            // The cast holds because addView gave the view default params from the container,
            // which is the LinearLayout passed in by convert.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            layoutParams.rightMargin = 10;
            tv.setLayoutParams(layoutParams);

        }
    }
}
