/*
 * Shows a game's servers in a two-column grid and lets the user toggle a calendar reminder for
 * each one. The factory stores the game id in the arguments, onCreate reads it, and onCreateView
 * inflates the layout and calls initView. initView wires the adapter and starts the fetch, whose
 * results go into a list shared with the adapter. Each bound row checks the calendar, when
 * permission is held, to pick its reminder icon, and reminders are looked up, added and deleted by
 * server title.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.NewServerResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.util.CalendarReminderUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class GameDetailsNewServerFragment
  extends BaseFragment
{
  private GameDetailsServerAdapter adapter;
  private Context context;
  /**
   * Each instance keeps the id that its own onCreate reads from its arguments.
   */
  private String gid = "";
  private LinearLayout lin_sum;
  private LinearLayoutManager mLayoutManager;
  /**
   * Same list instance the adapter displays: getData clears it, the response appends to it, and
   * notifyDataSetChanged redraws it.
   */
  private List<NewServerResult> mNewServerDatas = new ArrayList<>();
  private RecyclerView recyclerView;
  
  /**
   * The id travels in the arguments Bundle, and onCreate reads it back into gid.
   */
  public static Fragment getInstance(String gameId)
  {
    GameDetailsNewServerFragment fragment = new GameDetailsNewServerFragment();
    Bundle bundle = new Bundle();
    bundle.putString("gid", gameId);
    fragment.setArguments(bundle);
    return fragment;
  }
  
  private void initView()
  {
    this.lin_sum = this.fragment_view.findViewById(R.id.lin_sum);
    // Reads a static field of GameDetailActivity, so that field must already hold a value when
    // this view is created.
    this.lin_sum.addView(GameDetailActivity.detailsGameLike.getView());
    this.recyclerView = this.fragment_view.findViewById(R.id.rv);
    this.mLayoutManager = new GridLayoutManager(this.context, 2);
    this.recyclerView.setLayoutManager(this.mLayoutManager);
    this.adapter = new GameDetailsServerAdapter(this.mNewServerDatas);
    this.adapter.bindToRecyclerView(this.recyclerView);
    // Tapping an item toggles a calendar reminder for that server
    this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
      {
        // Without permission, Cheackpermission starts a request and returns false, so this tap
        // does nothing and the user must tap again after granting.
        if (GameDetailsNewServerFragment.this.Cheackpermission())
        {
          ImageView remindView = (ImageView)GameDetailsNewServerFragment.this.adapter.getViewByPosition(position, R.id.remind);
          // The server title is the calendar key; appending "" turns a null title into the text
          // "null" rather than passing null.
          if (CalendarReminderUtils.lookup(getActivity(), adapter.getData().get(position).getTitle() + ""))
          {
            CalendarReminderUtils.deleteCalendarEvent(getActivity(), adapter.getData().get(position).getTitle() + "");
            remindView.setImageResource(R.mipmap.server_remind1);
            return;
          }
          // The event uses getStart_time2, while the row displays getStart_time.
          CalendarReminderUtils.addCalendarEvent(getActivity(), adapter.getData().get(position).getTitle() + "", adapter.getData().get(position).getContent() + "", adapter.getData().get(position).getStart_time2());
          remindView.setImageResource(R.mipmap.server_remind2);
        }
      }
    });
    this.recyclerView.setAdapter(this.adapter);
    getData();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      // getData sends no request while this id is empty.
      gid = arguments.getString("gid");
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.fragment_view = inflater.inflate(R.layout.rv_fragment, container, false);
    this.context = getActivity();
    initView();
    return this.fragment_view;
  }
  
  /**
   * Returns true only if both calendar permissions are already held. Otherwise it starts an
   * asynchronous request and returns false at once without waiting; a denial shows a toast asking
   * the user to enable calendar access.
   */
  private boolean Cheackpermission()
  {
    String[] permissions = new String[2];
    permissions[0] = "android.permission.WRITE_CALENDAR";
    permissions[1] = "android.permission.READ_CALENDAR";
    if (XXPermissions.isHasPermission(getActivity(), permissions)) {
      return true;
    }
    XXPermissions.with(getActivity()).permission(permissions).request(new OnPermission()
    {
      @Override
      public void hasPermission(List<String> granted, boolean isAll) {}
      
      @Override
      public void noPermission(List<String> denied, boolean quick)
      {
        Toast.makeText(getActivity(), "请开启日历权限让助手更好运行", Toast.LENGTH_SHORT).show();
      }
    });
    return false;
  }
  
  class GameDetailsServerAdapter
    extends BaseQuickAdapter<NewServerResult, BaseViewHolder>
  {
    public GameDetailsServerAdapter(List<NewServerResult> list)
    {
      super(R.layout.item_gamedetail_server, list);
    }
    
    @Override
    protected void convert(BaseViewHolder holder, NewServerResult result)
    {
      holder.setText(R.id.server_name, result.getServername());
      holder.setText(R.id.server_time, result.getStart_time());
      // When permission is missing, this bind sets no icon, and the check itself starts a
      // permission request.
      if (GameDetailsNewServerFragment.this.Cheackpermission()) {
        if (CalendarReminderUtils.lookup(GameDetailsNewServerFragment.this.getActivity(), result.getTitle() + "")) {
          holder.setImageResource(R.id.remind, R.mipmap.server_remind2);
        } else {
          holder.setImageResource(R.id.remind, R.mipmap.server_remind1);
        }
      }
    }
  }
  
  private void getData()
  {
    // Clearing before each fetch keeps repeated loads from duplicating rows.
    this.mNewServerDatas.clear();
    if (!gid.equals("")) {
      NetWork.getInstance(this.context).requestGameDetailServerUrl(gid, new OkHttpClientManager.ResultCallback<List<NewServerResult>>()
      {
        @Override
        public void onError(Request request, Exception e) {}
        
        @Override
        public void onResponse(List<NewServerResult> list)
        {
          // A null response leaves the list empty without a redraw.
          if (list == null) {
            return;
          }
          int i = 0;
          while (i < list.size())
          {
            GameDetailsNewServerFragment.this.mNewServerDatas.add(list.get(i));
            i += 1;
          }
          // Works because the adapter wraps mNewServerDatas itself, so the appended items are
          // already in its data.
          GameDetailsNewServerFragment.this.adapter.notifyDataSetChanged();
        }
      });
    }
  }
}
