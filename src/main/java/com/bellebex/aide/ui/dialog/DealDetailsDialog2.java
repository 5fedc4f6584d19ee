/*
 * Bottom-anchored notice sheet whose text view gets a coloured link appended that opens
 * DealTradeNotes. onCreate reads the text the layout already placed in the view, appends moreLink,
 * and marks only the appended range with a Clickable span and a colour span. It then sets
 * LinkMovementMethod so taps reach the span. The sure button only dismisses.
 */
package com.bellebex.aide.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.DealTradeNotes;
import com.bellebex.aide.util.Util;

public class DealDetailsDialog2   extends AlertDialog{

	public DealDetailsDialog2(Context context){
		super(context, R.style.MyDialog);
	}

	private TextView text;
	/**
	 * Appended after whatever text the layout provides; its length fixes where both spans end.
	 */
	private String moreLink="点击查看更多";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_details_dialog_2);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Removes the decor view's padding so the sheet spans the full width at the bottom.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		window.setAttributes(params);

		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		text=findViewById(R.id.text);
		// The span range runs from the original text length to that length plus moreLink's length; for
		// example, 10 characters of text plus 6 of moreLink give the range 10 to 16, covering only the
		// appended part.
		SpannableStringBuilder builder = new SpannableStringBuilder(text.getText().toString()+moreLink);
		//设置蓝色和可点击
		builder.setSpan(new  Clickable(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.JumpActivity(getContext(), DealTradeNotes.class);
			}
		}), text.getText().toString().length(), text.getText().toString().length()+moreLink.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Colours the same range the clickable span covers, so the styled part is exactly the
		// appended text.
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#8FA6D1")), text.getText().toString().length(), text.getText().toString().length()+moreLink.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		// Without LinkMovementMethod the TextView does not deliver touches to ClickableSpan, and
		// the link would not react.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setText(builder);


	}

	/**
	 * Forwards a span click to a plain View.OnClickListener, so the action can be written as an
	 * ordinary listener.
	 */
	class  Clickable extends ClickableSpan {
		private final View.OnClickListener mListener;
		public  Clickable(View.OnClickListener l) {
			mListener = l;
		}
		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
		/**
		 * 重写父类updateDrawState方法，使用链接颜色并去掉下划线
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}
}
