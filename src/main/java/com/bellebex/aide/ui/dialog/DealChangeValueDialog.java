/*
 * Lets the user edit the value of one entry. onCreate shows money as a whole number and raises the
 * field to 20 whenever it loses focus with a lower or unreadable value. The sure button sends the
 * field text with id through NetWork. Only when the response's getA() is "1" does the
 * ReleaseListener get position and the text before the dialog closes.
 */
package com.bellebex.aide.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.DealMyrelease;

import okhttp3.Request;

/**
 * Dialog for editing a price; on success the new value is reported back to the caller's list at
 * position.
 */
public class DealChangeValueDialog extends AlertDialog{


	private EditText edit;
	private DealMyrelease.ReleaseListener listener;
	private int position;
	private String money;
	private String id;

	public DealChangeValueDialog(Context context, DealMyrelease.ReleaseListener listener, int position, String money, String id){
		super(context, R.style.MyDialog2);
		this.listener = listener;
		this.position = position;
		this.money = money;
		this.id=id;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_change_value_dialog);
		edit = findViewById(R.id.edit);
		// money must be readable by Double.parseDouble; the int cast truncates toward zero, so
		// "35.9" shows as 35.
		int val= (int) Double.parseDouble(money);
		edit.setText(""+val);
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					double curVal;
					try {
						curVal= Double.parseDouble(edit.getText().toString());
					} catch (NumberFormatException e) {
						// 空或无效输入按最低值处理
						curVal=0;
					}
					// Any value below 20, including empty or unreadable text, becomes "20"; for
					// example "5" or "abc" turns into "20", while "20" and "20.5" stay as typed.
					if(curVal<20)
						edit.setText("20");
				}
			}
		});
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitValue();
			}
		});

	}

	private void submitValue() {
		NetWork netWork=NetWork.getInstance(getContext());
		// Sends the field text as typed, not the parsed number.
		netWork.DealChangeValue(id, edit.getText().toString(), new OkHttpClientManager.ResultCallback<ABCResult>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(ABCResult response) {
				Toast.makeText(getContext(),response.getB(),Toast.LENGTH_SHORT).show();
				if(response.getA().equals("1")){
					// Reads the field again when the response arrives, so the listener gets
					// whatever the field holds at that moment.
					listener.changeValue(position, edit.getText().toString());
					dismiss();
				}
			}
		});
	}

}
