package com.bellebex.aide.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;


import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.PostActivity;
import com.bellebex.aide.ui.activity.PostBuyTopActivity;
import com.bellebex.aide.ui.activity.PostDetailActivity;
import com.bellebex.aide.ui.activity.PostDetailNewActivity;
import com.bellebex.aide.ui.activity.PostSearchActivity;
import com.bellebex.aide.ui.activity.TopicListActivity;
import com.bellebex.aide.ui.fragment.PostFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Pinning a post (prices and the order) and the post screens nothing opens: search, the older detail screens and community page. */
public class PostOtherScreensTest extends PostAppTest {

    @Test
    public void pinPricesAndAnUnpaidOrderEachWay() {
        loginAs("1001", "13800000000", "123456");
        PostBuyTopActivity a = open(PostBuyTopActivity.class, intent(PostBuyTopActivity.class).putExtra("tid", "302"));
        idleUntil(() -> screenText(a).contains("3天/12.00元"));
        row(a.findViewById(R.id.rv), 1).performClick();

        a.findViewById(R.id.iv2).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        JsonArray orders = server.store().list("toporders");
        idleUntil(() -> orders.size() == 1);
        JsonObject zfb = orders.get(0).getAsJsonObject();
        assertEquals("302", zfb.get("tid").getAsString());
        assertEquals("3", zfb.get("day").getAsString());
        assertEquals("12.00", zfb.get("amount").getAsString());
        assertEquals("zfb", zfb.get("payway").getAsString());

        a.findViewById(R.id.iv1).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        idleUntil(() -> orders.size() == 2);
        assertEquals("wx", orders.get(1).getAsJsonObject().get("payway").getAsString());
        for (int i = 0; i < 2; i++) {
            assertEquals("0", orders.get(i).getAsJsonObject().get("status").getAsString());
        }
    }

    @Test
    public void searchPosts() {
        PostSearchActivity a = open(PostSearchActivity.class, intent(PostSearchActivity.class));
        a.findViewById(R.id.tv_search).performClick();
        toastIs("请输入搜索内容");
        ((EditText) a.findViewById(R.id.et_search)).setText("组队");
        a.findViewById(R.id.tv_search).performClick();
        idleUntil(() -> screenText(a).contains("求组队"));
        assertFalse(screenText(a).contains("三国战纪"));
        row(a.findViewById(R.id.rv), 0).performClick();
        assertEquals("302", started(a).getStringExtra("pid"));
    }

    @Test
    public void olderDetailScreensShowThePostAndTakeAComment() {
        loginAs("1001", "13800000000", "123456");
        PostDetailActivity old = open(PostDetailActivity.class, intent(PostDetailActivity.class).putExtra("pid", "301"));
        idleUntil(() -> screenText(old).contains("新服开启，活动一览。") && screenText(old).contains("活动不错，已参加！"));
        old.findViewById(R.id.tv_comment).performClick();
        Dialog c = dialogWith(R.id.tv_send);
        type(c, "第一次来");
        c.findViewById(R.id.tv_send).performClick();
        idleUntil(() -> server.store().find("postcomments", "content", "第一次来") != null);

        PostDetailNewActivity next = open(PostDetailNewActivity.class, intent(PostDetailNewActivity.class).putExtra("pid", "301"));
        idleUntil(() -> screenText(next).contains("新服开启，活动一览。") && screenText(next).contains("活动不错，已参加！"));
        next.findViewById(R.id.tv_comment).performClick();
        Dialog c2 = dialogWith(R.id.tv_send);
        type(c2, "第二次来");
        c2.findViewById(R.id.tv_send).performClick();
        idleUntil(() -> server.store().find("postcomments", "content", "第二次来") != null);
    }

    @Test
    public void olderCommunityPageShowsTopicsAndOpensTheTopicList() {
        loginAs("1001", "13800000000", "123456");
        // hosted by a plain screen of the app (its fragments take a BaseActivity)
        PostActivity host = open(PostActivity.class, intent(PostActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PostFragment.getInstance()).commitNow();
        idleUntil(() -> screenText(host).contains("意见反馈"));
        // its post list reads each post's first picture from the list the stand-in gives
        idleUntil(() -> screenText(host).contains("新服开启"));
        host.findViewById(R.id.tv_more).performClick();
        assertEquals(TopicListActivity.class.getName(), started(host).getComponent().getClassName());
    }
}
