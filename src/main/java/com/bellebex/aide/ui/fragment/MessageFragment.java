/*
 * Shows a paged, pull-to-refresh list of messages of one type and lets the user act on them.
 * initView wires the refresh gesture, initData builds the adapter for the type and requests the
 * first page, and getData fetches a page and either replaces or extends the list, while the field
 * page holds the next page to request. Tapping an unread row marks it read on screen, tells the
 * server, lowers the app-wide unread counter and posts a sticky event with the new state. For the
 * user-message type a tap also opens a dialog that either replies through one of three comment
 * requests or opens the related post, video or game screen.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.MessageListResult;
import com.bellebex.aide.domain.MessageReadResult;
import com.bellebex.aide.domain.WriteCommentResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.Post2DetailActivity;
import com.bellebex.aide.ui.activity.VideoActivity;
import com.bellebex.aide.ui.dialog.CommentDialog;
import com.bellebex.aide.ui.dialog.MessageDialog;
import com.bellebex.aide.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class MessageFragment extends BaseLazyLoadFragment implements View.OnClickListener {


    private SwipeRefreshLayout refresh;
    private RecyclerView rv;

    private MessageAdapter messageAdapter;
    /**
     * Next page to request. Each getData call is made with page++, so the request uses the current
     * value and the field moves on by one.
     */
    private int page = 1;
    /**
     * 1 by default. 2 selects the user-message layout and the reply dialog, and any other value
     * selects the system-message layout. The value is also sent with every list request.
     */
    private int type = 1;

    /**
     * The no-argument constructor is the one the system recreates this fragment with; the type
     * then comes back from the arguments the other constructor stores it in.
     */
    public MessageFragment() {
    }

    public MessageFragment(int type) {
        this.type = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        setArguments(bundle);
    }

    public static MessageFragment getInstance(int type) {

        return new MessageFragment(type);
    }

    @Override
    protected void initView() {
        // Arguments win over the field, so a recreated fragment gets its type back. Without a
        // stored value the current field value stays, which is 1 if it was never set.
        if (getArguments() != null) type = getArguments().getInt("type", type);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        rv = (RecyclerView) findViewById(R.id.rv);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, and getData then replaces the list instead
                // of appending to it.
                page = 1;
                messageAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
                getData(page++);
            }
        });

    }

    @Override
    protected void initData() {
        // Only type 2 uses the one-argument constructor, which keeps isUser true and uses the user
        // item layout.
        if (type == 2)
            messageAdapter = new MessageAdapter(new ArrayList<>());
        else
            messageAdapter = new MessageAdapter(new ArrayList<>(), false);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(messageAdapter);
        messageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Status "0" marks a message unread, the same test convert uses for the unread
                // dot. The row is flipped to "1" and redrawn before the server call, whose result
                // is ignored, so the dot disappears at once.
                if (messageAdapter.getData().get(position).getStatus().equals("0")) {
                    messageAdapter.getData().get(position).setStatus("1");
                    messageAdapter.notifyItemChanged(position);
                    readMessage(messageAdapter.getData().get(position).getId());
                    // The shared counter drops once per first tap on an unread row. Example: 2
                    // becomes 1 and an event carrying "1" is posted, while 1 becomes 0 and the
                    // all-read event is posted. Sticky posting keeps the last event for
                    // subscribers that register later.
                    MyApplication.MESSAGE_UNREAD_NUMBER--;
                    if (MyApplication.MESSAGE_UNREAD_NUMBER < 1) {
                        EventBus.getDefault().postSticky(new MessageReadResult(true));
                    } else {
                        EventBus.getDefault().postSticky(new MessageReadResult(false, String.valueOf(MyApplication.MESSAGE_UNREAD_NUMBER)));
                    }
                }
                // Only the user-message adapter opens the action dialog; a tap on a system message
                // just marks it read.
                if (messageAdapter.isUser()) {
                    new MessageDialog(getActivity()).setListener(new MessageDialog.OnListener() {
                        @Override
                        public void onReply(BaseDialog dialog) {
                            // Maps the extras type to messageReply's codes: "tiezi" gives 1, "视频"
                            // gives 2, and any other value falls to 3, the game comment.
                            int type = messageAdapter.getData().get(position).getExtras().getType().equals("tiezi") ? 1 :
                                    messageAdapter.getData().get(position).getExtras().getType().equals("视频")?2:3;
                            // getThisX becomes messageReply's id and getId becomes its typeId;
                            // each comment method decides which request field each one fills.
                            messageReply(type,
                                    messageAdapter.getData().get(position).getExtras().getThisX(),
                                    messageAdapter.getData().get(position).getExtras().getId());
                        }

                        @Override
                        public void onExamine(BaseDialog dialog) {
                            // If the type matches none of the three branches, the Intent stays
                            // empty and nothing is opened.
                            Intent intent = new Intent();
                            // Post rows pass getId as pid, while video and game rows pass
                            // getPost_id.
                            if (messageAdapter.getData().get(position).getExtras().getType().equals("tiezi")) {
                                intent = new Intent(getContext(), Post2DetailActivity.class);
                                intent.putExtra("pid", messageAdapter.getData().get(position).getExtras().getId());
                            } else if (messageAdapter.getData().get(position).getExtras().getType().equals("视频")) {
                                intent = new Intent(getContext(), VideoActivity.class);
                                intent.putExtra("url", messageAdapter.getData().get(position).getExtras().getPost_id());
                            } else if (messageAdapter.getData().get(position).getExtras().getType().equals("game")) {
                                intent = new Intent(getContext(), GameDetailActivity.class);
                                intent.putExtra("gid", messageAdapter.getData().get(position).getExtras().getPost_id());
                            }
                            if (intent.getComponent() != null) startActivity(intent);
                        }
                    }).show();
                }


            }
        });
        messageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The post-increment sends the current page and advances the counter; a failed
                // request moves it back.
                getData(page++);
            }
        }, rv);
        // Loads page 1 as soon as the adapter is in place and leaves page at 2.
        getData(page++);
    }

    /**
     * The parameter shadows the field. It is the page this request asked for, while
     * MessageFragment.this.page is the shared counter that onError moves back.
     */
    private void getData(final int page) {
        NetWork.getInstance(getContext()).getMessageList(page, type, new OkHttpClientManager.ResultCallback<MessageListResult>() {
            @Override
            public void onError(Request request, Exception e) {
                refresh.setRefreshing(false);
                // A failed load lets the adapter offer a retry. The page counter is moved back,
                // so the retry asks for the page that failed.
                MessageFragment.this.page--;
                messageAdapter.loadMoreFail();
            }

            @Override
            public void onResponse(MessageListResult response) {
                refresh.setRefreshing(false);
                // A null body counts as a failed load, so the adapter can offer a retry.
                if (response == null) {
                    messageAdapter.loadMoreFail();
                    return;
                }
                // Page 1, from the first load or a refresh, clears the old rows before adding, so
                // a refresh never duplicates messages; later pages only append. Load more is
                // switched back on here after onRefresh turned it off.
                if (page == 1) {
                    messageAdapter.getData().clear();
                    messageAdapter.notifyDataSetChanged();
                    if (response.getC() != null) {
                        messageAdapter.addData(response.getC());
                    }
                    messageAdapter.setEnableLoadMore(true);
                } else {
                    if (response.getC() != null)
                        messageAdapter.addData(response.getC());
                }
                // Example: nowpage 3 with allpage 3 ends paging and shows the end footer. Nowpage
                // 2 of 3 only finishes this load, so scrolling can ask for page 3.
                if (response.getNowpage() >= response.getAllpage()) {
                    messageAdapter.loadMoreEnd();
                } else {
                    messageAdapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_fragment;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Renders messages in one of two layouts. isUser, fixed by the constructor, also decides which
     * fields convert fills and whether a row opens the action dialog.
     */
    class MessageAdapter extends BaseQuickAdapter<MessageListResult.CBean, BaseViewHolder> {
        private boolean isUser = true;

        public MessageAdapter(List<MessageListResult.CBean> data) {
            super(R.layout.message_user_item, data);
        }

        public MessageAdapter(List<MessageListResult.CBean> data, boolean isUser) {
            super(R.layout.message_system_item, data);
            this.isUser = isUser;
        }

        public boolean isUser() {
            return isUser;
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageListResult.CBean item) {
            // The avatar is loaded round, showing the default user image while loading and on
            // failure.
            Glide.with(mContext).load(item.getAvatar()).apply(new RequestOptions()
                    .placeholder(com.bellebex.aide.R.mipmap.user_default_logo)
                    .error(com.bellebex.aide.R.mipmap.user_default_logo)
                    .circleCrop())
                    .into((ImageView) helper.getView(R.id.iv_user));
            // These are base values. For user messages tv_content is overwritten below with
            // getContent2, and for system messages name_user is overwritten with getAdduser.
            helper.setText(R.id.name_user, item.getFull_name())
                    .setText(R.id.tv_time, item.getAddtime())
                    .setText(R.id.tv_content, item.getContent());

            // The group title and medal appear only when the group title is non-empty; here
            // setGone(id, true) makes a view visible. Both branches set both views because rows
            // are reused for other items.
            if (item.getGrouptitle() != null && !item.getGrouptitle().equals("")) {
                Glide.with(mContext).load(item.getPic()).into((ImageView) helper.getView(R.id.user_medal));
                helper.setVisible(R.id.title_user, true)
                        .setGone(R.id.user_medal, true)
                        .setText(R.id.title_user, item.getGrouptitle());
                // The title's rounded background is tinted with the item's color.
                Util.setBackgroundTint(mContext, R.drawable.white_corner_5dp, helper.getView(R.id.title_user), item.getColor());
            } else {
                helper.setGone(R.id.title_user, false).setGone(R.id.user_medal, false);
            }

            // The unread dot shows only for status "0", so the flip in the click handler hides it
            // once notifyItemChanged redraws the row.
            if (item.getStatus().equals("0")) {
                helper.setGone(R.id.iv_unread, true);

            } else {
                helper.setGone(R.id.iv_unread, false);

            }

            if (isUser) {
                // The floor label is built from getLou plus a suffix and shown here, then hidden
                // again below for any type other than "tiezi".
                helper.setText(R.id.tv_floor, item.getLou() + "楼")
                        .setGone(R.id.tv_floor, true)
                        .setText(R.id.tv_title_1, item.getTitle2())
                        .setText(R.id.tv_title_2, "标题：" + item.getTitle2())
                        .setText(R.id.tv_content, item.getContent2());
                // Both title rows depend on title2 being non-empty.
                if (item.getTitle2() != null && !item.getTitle2().equals("")) {
                    helper.setGone(R.id.ll_1, true)
                            .setGone(R.id.tv_title_2, true);
                } else {
                    helper.setGone(R.id.ll_1, false)
                            .setGone(R.id.tv_title_2, false);
                }
                if (item.getExtras().getType().equals("tiezi")) {
                    helper.setGone(R.id.tv_floor, true);
                } else {
                    helper.setGone(R.id.tv_floor, false);
                }
                // The source line is cleared as well as hidden, so a reused row keeps no old text.
                if (item.getTitle() != null && !item.getTitle().equals("")) {
                    helper.setGone(R.id.tv_topic, true)
                            .setText(R.id.tv_topic, "来自：" + item.getTitle());
                } else {
                    helper.setGone(R.id.tv_topic, false)
                            .setText(R.id.tv_topic, "");
                }
            } else {
                helper.setText(R.id.name_user, item.getAdduser());
            }
        }
    }

    //阅读消息
    private void readMessage(String id) {
        // The caller has already updated the row and the counter, and both callbacks ignore the
        // outcome, so a failed request still leaves the message shown as read.
        NetWork.getInstance(getContext()).readMessage(id, new OkHttpClientManager.ResultCallback<ABCResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABCResult response) {

            }
        });
    }

    /**
     * 回复
     *
     * @param type
     */
    private void messageReply(int type, String id, String typeId) {
        // The dialog returns the typed text, and the code picked in the click handler chooses the
        // request. Any code other than 1 to 3 sends nothing, though the caller produces only those
        // three.
        new CommentDialog(getActivity()).setListener(new CommentDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog, String content) {
                switch (type) {
                    case 1:
                        sendPostComment(content, id);
                        break;
                    case 2:
                        sendVideoComment(content, id, typeId);
                        break;
                    case 3:
                        sendGameComment(content, id, typeId);
                        break;
                }
            }
        }).show();
    }

    /**
     * 提交帖子评论
     *
     * @param content
     * @param pid
     */
    private void sendPostComment(String content, String pid) {
        // Replies to a post by pid, passing two empty strings as the further arguments. A failure
        // shows an error toast, and a non-null response toasts getB's text.
        NetWork.getInstance(getContext()).commitPost(content, pid, "", "", new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {
                toast("提交失败");
            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) return;
                toast(response.getB());
            }
        });
    }

    /**
     * 发送视频评论
     *
     * @param text
     * @param id
     */
    private void sendVideoComment(String text, String id, String typeId) {
        // The argument order here is id, typeId, then text. Errors are dropped, and only a
        // non-null response gives a toast.
        NetWork.getInstance(getContext()).sendVideoComment(id, typeId, text, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response != null) {
                    toast(response.getB());
                }
            }
        });
    }

    /**
     * 发送游戏评论
     *
     * @param text
     * @param id
     * @param gid
     */
    private void sendGameComment(String text, String id, String gid) {
        // Unlike the other two replies, this calls GetDataImpl and waits for its result.
        // doInBackground therefore runs it off the main thread, and onPostExecute shows the toast
        // on the main thread.
        new AsyncTask<Void, Void, WriteCommentResult>() {
            @Override
            protected WriteCommentResult doInBackground(Void... voids) {
                // gid receives the extras getId and id receives getThisX, as passed by
                // messageReply.
                return GetDataImpl.getInstance(getContext()).sendCommentUrl(gid, id, text);
            }

            @Override
            protected void onPostExecute(WriteCommentResult writeCommentResult) {
                super.onPostExecute(writeCommentResult);
                if (writeCommentResult != null) {
                    toast(writeCommentResult.getB());
                }
            }
        }.execute();
    }

}
