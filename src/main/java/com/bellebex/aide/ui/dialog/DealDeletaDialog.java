/*
 * Bottom-anchored confirmation sheet for deleting one entry. onCreate sizes the window to full
 * width at the bottom and wires cancel and delete. The delete button picks one of three NetWork
 * calls by type, each sent with id; each success path dismisses and then passes position to the
 * DeleteLinener. The three calls differ in which getA() value counts as success: "1" for types 0
 * and 2, "2" for type 1.
 */
package com.bellebex.aide.ui.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.DealMyOrder;

import okhttp3.Request;

/**
 * Bottom sheet that deletes one entry; type picks which server call is used and position is the list
 * position reported back on success.
 */
public class DealDeletaDialog  extends AlertDialog {

	/**
	 * Both position and type start at -1; a type that is not 0, 1 or 2 makes the delete button do
	 * nothing.
	 */
	private int position=-1;
	private DealMyOrder.DeleteLinener listener;
	private String id;
	private int type=-1;

	/**
	 * type and position are stored as given with no range check; the switch in onCreate is the
	 * only place type is interpreted.
	 */
	public DealDeletaDialog(Context context,DealMyOrder.DeleteLinener listener,int position,String id,int type){
		super(context, R.style.MyDialog);
		this.listener=listener;
		this.position=position;
		this.id=id;
		this.type=type;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_deleta_dialog);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Clears the decor view's padding so the full-width sheet is not inset from the screen
		// edges.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		window.setAttributes(params);


		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0: 我的订单, 1: 收藏, 2: 记录
				switch (type) {
					case 0:
						DealDelete();
						break;
					case 1:
						DealCollectionDelete();
						break;
					case 2:
						DealRecordDelete();
						break;
					default:
						break;
				}
			}
		});
	}

	private void DealDelete() {
		NetWork netWork=NetWork.getInstance(getContext());
		netWork.DealMyOrderDelete(id, new OkHttpClientManager.ResultCallback<ABCResult>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(ABCResult response) {
				// On any other getA() value the sheet stays open; the getB() toast shows in both
				// cases, after the listener call on success.
				if(response.getA().equals("1")){
					dismiss();
					listener.delete(position);
				}
				Toast.makeText(getContext(), response.getB(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void DealCollectionDelete() {
		NetWork netWork=NetWork.getInstance(getContext());
		netWork.DealCollection(id, new OkHttpClientManager.ResultCallback<ABCResult>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(ABCResult response) {
				// Success here is "2", not "1" as in the other two delete calls, so a "1" response
				// leaves this sheet open.
				if(response.getA().equals("2")){
					dismiss();
					listener.delete(position);
				}
				Toast.makeText(getContext(), response.getB(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void DealRecordDelete() {
		NetWork netWork=NetWork.getInstance(getContext());
		netWork.DealRecordction(id, new OkHttpClientManager.ResultCallback<ABCResult>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(ABCResult response) {
				// Same success value and order as DealDelete: dismiss, then notify the listener
				// with position.
				if(response.getA().equals("1")){
					dismiss();
					listener.delete(position);
				}
				Toast.makeText(getContext(), response.getB(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
