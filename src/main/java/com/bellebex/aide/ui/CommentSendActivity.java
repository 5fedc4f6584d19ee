/*
 * Composes a comment with text, emoji and up to nine picked photos, then submits it for the item
 * whose id arrives as the "gid" intent extra. The emoji view and the photo grid both edit local
 * state: the text field and mListPhoto. The photo picker is opened with a bundle from
 * dataPackages, and its result is merged back in onActivityResult. sendComment turns the text and
 * the photo paths into one upload call, shows a blocking dialog, and closes the screen on success.
 */
package com.bellebex.aide.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.DealsellPhotoBean;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.ui.View.EmojiView;
import com.bellebex.aide.ui.adapter.PhoneSelectAdapter;
import com.bellebex.aide.ui.dialog.LoadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentSendActivity extends AppCompatActivity {
    private boolean isShow = false;//是否显示emoji
    private FrameLayout frame;
    private EditText edit_test;
    private EmojiView emojiView;
    private ImageView emoticon_start;
    private ImageView send_image;
    private TextView gamename;
    private String id;
    private String gid;
    private RecyclerView phone_list;
    private PhoneSelectAdapter photoAdapter;
    /**
     * Holds FLAG_NORMAL photo entries first, followed by at most one FLAG_NEW placeholder, which
     * is always last; sendComment and getPhotoCount rely on this order.
     */
    private List<DealsellPhotoBean> mListPhoto = new ArrayList<>();
    /**
     * This caps FLAG_NORMAL entries, not list size; at nine photos the placeholder is dropped, so
     * the grid still shows nine cells.
     */
    private final int MAX_PHOTO = 9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_send);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentSendActivity.this.finish();
            }
        });
        // Passed unchanged as the target identifier of the submit call in sendComment.
        gid = getIntent().getStringExtra("gid");
        gamename = findViewById(R.id.gamename);
        gamename.setText(getIntent().getStringExtra("gamename"));
        frame = findViewById(R.id.frame);
        emoticon_start = findViewById(R.id.emoticon_start);
        emojiView = new EmojiView(this);
        // The listener reads edit_test only when an emoji is tapped, so it works even though the
        // field is assigned further down in onCreate; the emoji is appended to the end of the
        // text, not inserted at the cursor.
        emojiView.setEmojiListener(new EmojiView.EmojiListener() {
            @Override
            public void selectEmoji(String emoji) {
                edit_test.setText(edit_test.getText().toString()+emoji);
            }
        });

        // isShow mirrors whether the emoji view is attached to frame, so each click adds it once
        // or clears the frame, and the view is never added twice.
        emoticon_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow){
                    isShow = false;
                    frame.removeAllViews();
                }else{
                    frame.addView(emojiView.getView());
                    isShow = true;
                }

            }
        });

        edit_test = findViewById(R.id.edit_test);
        send_image = findViewById(R.id.send_image);
        send_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        initphotoList();


    }

    /**
     * 初始化
     */
    private void initphotoList(){
        phone_list = findViewById(R.id.phone_list);
        // The list starts with one FLAG_NEW placeholder that opens the picker; real photos use
        // FLAG_NORMAL.
        mListPhoto.add(new DealsellPhotoBean(DealsellPhotoBean.FLAG_NEW, ""));
        photoAdapter = new PhoneSelectAdapter(R.layout.item_deal_sell_photo2, mListPhoto, R.mipmap.deal_photo_default);
        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.image_delete:
                        // Only real photos can be deleted, so tapping delete on the placeholder
                        // does nothing.
                        if (mListPhoto.get(position).getFlag() == DealsellPhotoBean.FLAG_NORMAL) {
                            mListPhoto.remove(position);
                            // After removing a photo from a full list of nine there is no
                            // placeholder at the end, so one is added back; otherwise the existing
                            // placeholder is kept, avoiding a duplicate.
                            if (mListPhoto.get(mListPhoto.size() - 1).getFlag() != DealsellPhotoBean.FLAG_NEW)
                                mListPhoto.add(new DealsellPhotoBean(DealsellPhotoBean.FLAG_NEW, ""));
                            photoAdapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.image_photo:
                        if (mListPhoto.get(position).getFlag() == DealsellPhotoBean.FLAG_NEW) {
                            // Remaining slots come from FLAG_NORMAL entries only, so the placeholder
                            // never counts against the limit.
                            if (getMaxSelectCount() < 1) {
                                Toast.makeText(CommentSendActivity.this, "已经超出最大选择图片数", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(CommentSendActivity.this, ImageSelectorActivity.class);
                                // The picker is limited to the slots left, so it cannot return
                                // more photos than MAX_PHOTO allows.
                                intent.putExtras(CommentSendActivity.dataPackages(false, false, false, getMaxSelectCount(), null));
                                startActivityForResult(intent, 11);
                            }
                        }
                        break;
                }
            }
        });

        phone_list.setAdapter(photoAdapter);
        phone_list.setLayoutManager(new GridLayoutManager(this, 3));
    }
    /**
     * For example, with 3 photos plus the placeholder this gives 9 - 3 = 6; at 9 photos it gives
     * 0, and the click handler then shows the limit toast.
     */
    private int getMaxSelectCount() {
        return MAX_PHOTO - getPhotoCount();
    }

    /**
     * 获取有效的图片数量
     */
    private int getPhotoCount() {
        int count = 0;
        for (int i = 0; i < mListPhoto.size(); i++) {
            if (mListPhoto.get(i).getFlag() == DealsellPhotoBean.FLAG_NORMAL)
                count++;
        }
        return count;
    }

    /**
     * Packs the picker options under the string keys the image selector reads; here single mode,
     * preview and camera are off and no paths are preselected.
     */
    public static Bundle dataPackages(boolean isSingle, boolean isViewImage, boolean isCamera, int selectMax, ArrayList<String> paths) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_single", isSingle);
        bundle.putBoolean("is_view_image", isViewImage);
        bundle.putBoolean("is_camera", isCamera);
        bundle.putInt("max_select_count", selectMax);
        bundle.putStringArrayList("selected", paths);
        return bundle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11, the one used by the placeholder click, is handled here.
        if (requestCode == 11 && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // The placeholder is taken off before the new paths are appended, so the photos stay
            // ahead of it.
            if (mListPhoto.get(mListPhoto.size() - 1).getFlag() == DealsellPhotoBean.FLAG_NEW)
                mListPhoto.remove(mListPhoto.size() - 1);
            for (String path : images) {
                mListPhoto.add(new DealsellPhotoBean(DealsellPhotoBean.FLAG_NORMAL, path));
            }
            // For example, 3 photos and 2 new picks give 5 entries, so a placeholder is added back
            // as the sixth; with 9 photos none is added.
            if (mListPhoto.size() < MAX_PHOTO)
                mListPhoto.add(new DealsellPhotoBean(DealsellPhotoBean.FLAG_NEW, ""));
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 发送评论
     */
    private void sendComment(){
        // Empty text stops the send, even when photos are attached.
        if (edit_test.getText().toString().equals("")){
            Toast.makeText(this,"评论内容",Toast.LENGTH_SHORT).show();
            return;
        }
        int count = getPhotoCount();
        // Sized from FLAG_NORMAL entries only, so an empty array is sent when no photo is picked.
        File[] pics = new File[count];
        for (int i = 0; i < count; i++) {
            // Photo entries always come before the single FLAG_NEW placeholder, which is only ever
            // last, so the first count entries are exactly the picked images.
            pics[i] = new File(mListPhoto.get(i).getPath());
        }
        LoadDialog loadDialog = new LoadDialog(this,
                "正在发表评论请稍后...");
        // On success the screen closes; on failure it stays open with the text and photos kept, so
        // the user can send again.
        GetDataImpl.dealSellCallback callback = new GetDataImpl.dealSellCallback() {
            @Override
            public void success(ABCResult result) {
                loadDialog.dismiss();
                Toast.makeText(CommentSendActivity.this,result.getB(),Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void failure(String info) {
                Toast.makeText(CommentSendActivity.this,info,Toast.LENGTH_SHORT).show();
                loadDialog.dismiss();
            }
        };
        loadDialog.show();
        // The dialog cannot be dismissed by the user, which keeps the form blocked until one of
        // the callbacks dismisses it.
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        GetDataImpl.getInstance(this).SumbitComment(edit_test.getText().toString(),gid,pics,callback);
    }
}
