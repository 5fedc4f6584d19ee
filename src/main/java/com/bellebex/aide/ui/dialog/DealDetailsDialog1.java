/*
 * Dialog that fills its layout and docks to the bottom edge at full screen width and content
 * height; tapping the sure button dismisses it.
 */
package com.bellebex.aide.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.aide.R;

/**
 * Bottom-aligned notice on how a trade is secured; its button closes it.
 */
public class DealDetailsDialog1 extends AlertDialog {

	public DealDetailsDialog1(Context context){
		super(context, R.style.MyDialog);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_details_dialog_1);
		Window window = getWindow();
		// These attributes are changed after the content is set, so the dialog opens as a bottom
		// sheet instead of a centred box.
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
