/*
 * Lets the user pick a server for a game and returns it to the calling activity. The game name
 * arrives as the "gamename" extra. getServerData queries servers for that game, filtered by the
 * edit_server text, both on start and when down is tapped, and loads them into a three-column
 * grid. Tapping a cell stores its name and id in shared fields and redraws the grid, so
 * ServerAdapter.convert highlights the chosen name. sure returns both values as the result.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealServerResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import java.util.List;

import okhttp3.Request;

public class DealServerSelect extends AppCompatActivity {

    private RecyclerView list;
    private ServerAdapter adapter;
    private String gamename;
    private EditText edit_server;
    private TextView down;
    private TextView sure;
    /**
     * servername and serverid start empty, meaning nothing is chosen, and sure does nothing while
     * either is still empty.
     */
    private String servername ="";
    private String serverid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_server_select);
        ImmersionBar.with(this).statusBarColor(R.color.colorWhite).init();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gamename = getIntent().getStringExtra("gamename");
        list = findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(DealServerSelect.this,3));
        adapter = new ServerAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                servername = ((DealServerResult.CBean)adapter.getData().get(position)).getServername();
                serverid = ((DealServerResult.CBean)adapter.getData().get(position)).getId();
                // The whole grid is redrawn so every cell reruns convert and the highlight moves
                // to the new choice.
                DealServerSelect.this.adapter.notifyDataSetChanged();
            }
        });
        edit_server = findViewById(R.id.edit_server);
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!servername.equals("") && !serverid.equals("") ){
                    Intent intent = new Intent();
                    intent.putExtra("servername",servername);
                    intent.putExtra("serverid",serverid);
                    // The result code is 200, not RESULT_OK, so the caller must check for 200
                    // before reading servername and serverid.
                    setResult(200,intent);
                    finish();
                }
            }
        });
        down = findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the query with the current search text; the chosen server stays selected
                // even if it is no longer listed.
                getServerData();
            }
        });
        getServerData();
    }

    public void getServerData(){
        // The first argument is the raw search text, possibly empty; gamename is the intent value,
        // which is null if the extra was absent.
        NetWork.getInstance(this).DealServer(edit_server.getText().toString(),gamename,new OkHttpClientManager.ResultCallback<DealServerResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DealServerResult response) {
                // An empty or missing list leaves the previous results on screen, so a search with
                // no matches still shows the last results.
                if(response != null&&response.getC()!=null&&response.getC().size()>0){
                    adapter.setNewData(response.getC());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    class ServerAdapter extends BaseQuickAdapter<DealServerResult.CBean,BaseViewHolder> {

        public ServerAdapter(List<DealServerResult.CBean> data) {
            super(R.layout.deal_server_text_item,data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DealServerResult.CBean item) {
            helper.setText(R.id.server_name,item.getServername());
            TextView view = helper.getView(R.id.server_name);
            // Matching is by name, so two servers with the same name are both highlighted. Both
            // branches set the text colour and the tint, so a recycled cell does not keep an old
            // highlight.
            if(servername.equals(item.getServername())){
                view.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF6F61")));
                view.setTextColor(Color.parseColor("#ffffff"));
            }else {
                view.setTextColor(Color.parseColor("#565656"));
                view.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
        }
    }
}
