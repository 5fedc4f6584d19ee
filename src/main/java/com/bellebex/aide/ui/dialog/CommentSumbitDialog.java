/*
 * Shows a bottom-anchored comment box for one item id, with an emoji panel that can be toggled in
 * and out and a send button that posts the text through the shared NetWork instance. onCreate sets
 * up the window, builds the EmojiView and wires the emoji toggle and the send button. sendComment
 * makes the request and dismisses only when the response reports "1". The isShow flag is the only
 * record of whether the emoji view is currently attached to frame.
 */
package com.bellebex.aide.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellebex.aide.R;
import com.bellebex.aide.domain.WriteCommentResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.View.EmojiView;

import okhttp3.Request;

/**
 * 评论对话框
 *所在包	com.bellebex.aide.ui.dialog.CommentSumbitDialog
 */
public class CommentSumbitDialog extends AlertDialog{

	private  Activity context;
	/**
	 * True while the emoji view is attached to frame; the toggle reads it to choose between adding
	 * and removing.
	 */
	private boolean isShow = false;
	private String id;
	private FrameLayout frame;
	private ImageView emoticon_start;
	private EmojiView emojiView;
	private EditText edit_test;
	private ImageView send_image;
	public CommentSumbitDialog(Activity context,String id){
		super(context, R.style.MyDialog);
		this.context=context;
		this.id=id;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because a window feature cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_dialog_sumbit);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Clears the decor view's padding so the MATCH_PARENT width reaches the screen edges
		// instead of being inset.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		// 允许弹出输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Asks for the soft keyboard to be shown when the dialog window takes focus.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setAttributes(params);
		frame = findViewById(R.id.frame);
		emoticon_start = findViewById(R.id.emoticon_start);
		emojiView = new EmojiView(context);
		emojiView.setEmojiListener(new EmojiView.EmojiListener() {

			@Override
			public void selectEmoji(String resource) {
				// Rebuilds the whole text with the emoji added at the end, whatever the cursor
				// position; edit_test is assigned later in onCreate, but this runs only after a
				// selection.
				edit_test.setText(edit_test.getText().toString() + resource);

			}
		});
		emoticon_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShow) {
					isShow = false;
					// removeAllViews clears every child of frame, not only the emoji view.
					frame.removeAllViews();
				} else {
					frame.addView(emojiView.getView());
					isShow = true;
				}
			}
		});
		edit_test=findViewById(R.id.edit_test);
		send_image=findViewById(R.id.send_image);
		send_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment(edit_test.getText().toString());
			}
		});
	}

	private void sendComment(String content) {
		// Only an exact empty string is rejected; whitespace-only text is still sent.
		if("".equals(content)){
			Toast.makeText(context, "文章内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		NetWork netWork=NetWork.getInstance(context);
		netWork.SumbitComent(id, content, new OkHttpClientManager.ResultCallback<WriteCommentResult>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(WriteCommentResult response) {
				if(response!=null){
					Toast.makeText(context, response.getB(), Toast.LENGTH_SHORT).show();
					// The dialog stays open unless getA() is "1", so the typed text remains for
					// another try; the toast with getB() shows either way.
					if(response.getA().equals("1")){
						dismiss();
					}
				}
			}
		});
	}

}
