package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.GameDetail;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 攻略
 */
public class StrategyFragment extends Fragment {
    /**
     * datas is replaced by the constructor argument, and by the list kept in the arguments when
     * the view is made; the adapter and the click handler share this same list, so open state written
     * here is what the rows show.
     */
    private View containerView;    private RecyclerView list;    private List<GameDetail.CBean.GonglueBean> datas=new ArrayList<>();
    private LinearLayout lin_sum;

    public StrategyFragment() {
    }

    /**
     * The list is held by reference, not copied; changes made by the caller after construction
     * show up in the rows. It is also kept in the arguments, from which a recreated fragment reads
     * it back.
     */
    public StrategyFragment(List<GameDetail.CBean.GonglueBean> datas) {
        this.datas = datas;
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", (Serializable) datas);
        setArguments(bundle);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        datas = (List<GameDetail.CBean.GonglueBean>) getArguments().getSerializable("datas");
        containerView = inflater.inflate(R.layout.fragment_strategy, container, false);
        initList();
        lin_sum = containerView.findViewById(R.id.lin_sum);
        // detailsGameLike is read from a static field on GameDetailActivity, so it must be set
        // before this view is built; its getView() builds a new view on each call, so a view built
        // again gets its own.
        lin_sum.addView(GameDetailActivity.detailsGameLike.getView());
        return containerView;
    }

    private void initList() {
        list = containerView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ListAdapter listAdapter = new ListAdapter(datas);
        list.setAdapter(listAdapter);
        // The view must be bound to the adapter before getViewByPosition is used in the click
        // handler; that lookup returns null for rows that are not bound or not on screen.
        listAdapter.bindToRecyclerView(list);
        listAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // isOpen acts as a two-state flag: "1" means collapsed and the next tap opens the
                // row, "2" means expanded. Any other value, null aside, falls into the else branch
                // and collapses the row.
                if(view.getId()==R.id.open_colse){
                    ImageView imageView= (ImageView) listAdapter.getViewByPosition(position,R.id.open_colse);
                    WebView webView= (WebView) listAdapter.getViewByPosition(position,R.id.web);
                    // equals is called on getIsOpen(), so a row whose isOpen is null throws here
                    // on its first tap.
                    if(datas.get(position).getIsOpen().equals("1")){
                        imageView.setRotation(90);
                        webView.setVisibility(View.VISIBLE);
                        datas.get(position).setIsOpen("2");
                    }else {
                        imageView.setRotation(0);
                        webView.setVisibility(View.GONE);
                        datas.get(position).setIsOpen("1");
                    }

                }
            }
        });
    }

    /**
     * Each row holds its own WebView, which loads the item's openurl every time the row is bound.
     */
    class ListAdapter extends BaseQuickAdapter<GameDetail.CBean.GonglueBean,BaseViewHolder>{

        public ListAdapter( List<GameDetail.CBean.GonglueBean> data) {
            super(R.layout.strategy_web_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GameDetail.CBean.GonglueBean item) {
            WebView webView = helper.getView(R.id.web);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setDomStorageEnabled(true);// 设置适应Html5
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    return super.shouldOverrideKeyEvent(view, event);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                @Override
                public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                    super.onUnhandledKeyEvent(view, event);
                }
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view,handler,error);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.e("我进了shouldOverrideUrlLoading");
                    // Returning false keeps http and https links inside this WebView; any other
                    // scheme is handed to the system as an ACTION_VIEW intent.
                    if (url.startsWith("http:") || url.startsWith("https:") ) {
                        return false;
                               }
                  // Otherwise allow the OS to handle it
                    try {
                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                     startActivity(intent);
                  } catch (Exception e) {

                         }
                     // true tells the WebView the URL was handled, even when no activity could
                     // open it and the exception was swallowed.
                     return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            // Loading is started after the client is set, so the first redirect already goes
            // through shouldOverrideUrlLoading above.
            webView.loadUrl(item.getOpenurl());
            helper.setText(R.id.title, item.getPost_title());
            helper.setText(R.id.content,item.getPost_keywords());
            helper.addOnClickListener(R.id.open_colse);
            // A row shows its item's open state, whatever row this view showed before.
            if ("2".equals(item.getIsOpen())) {
                helper.getView(R.id.open_colse).setRotation(90);
                webView.setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.open_colse).setRotation(0);
                webView.setVisibility(View.GONE);
            }
        }
    }
}
