/*
 * Shows a list of choices fetched from the server and sends the one the user picks together with
 * id. onCreate starts with an empty adapter and calls getdata, whose response fills it with
 * getC(). Tapping a row stores its index in selected and redraws all rows so only that row shows
 * the selected image. The sure button sends the chosen string through DealOffSumbit; on a getA()
 * of "1" it tells the ReleaseListener to change its list and closes.
 */
package com.bellebex.aide.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.DealOffResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.DealMyrelease;

import java.util.List;

import okhttp3.Request;

public class DealMyOffDialog extends AlertDialog {
	private RecyclerView list;
	private ListAdapter adapter;
	/**
	 * selected is the chosen row index and starts at 0, so the first row is selected by default.
	 */
	private int selected=0;
	private DealMyrelease.ReleaseListener listener;
	private String id;


	public DealMyOffDialog(Context context, DealMyrelease.ReleaseListener listener,String id){
		super(context, R.style.MyDialog2);
		this.listener = listener;
		this.id=id;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_my_off_dialog);
		list=findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
		// Built with null data; BaseQuickAdapter then starts from an empty list, so the
		// getData().isEmpty() check on sure works before the request returns.
		adapter=new ListAdapter(null);
		list.setAdapter(adapter);


		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				selected=position;
				// notifyDataSetChanged instead of notifyItemChanged, because both the previously
				// and newly selected rows must be redrawn and the old index is not kept.
				DealMyOffDialog.this.adapter.notifyDataSetChanged();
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
				// Guards the get(selected) in SumbitOff: while the list has no rows, pressing sure
				// does nothing.
				if (adapter.getData().isEmpty()) return;
				SumbitOff();
			}
		});



		getdata();
	}

	private void getdata() {
		NetWork netWork=NetWork.getInstance(getContext());
		netWork.DealOffAnwser(new OkHttpClientManager.ResultCallback<DealOffResult>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(DealOffResult response) {
				// Replaces the whole list; selected is not reset, so after a reload it points at
				// the same index in the new data.
				adapter.setNewData(response.getC());
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void SumbitOff() {
		NetWork netWork=NetWork.getInstance(getContext());
		// The sure button calls this only once the list has rows, so get(selected) has a reason to
		// send.
		netWork.DealOffSumbit(id, adapter.getData().get(selected),new OkHttpClientManager.ResultCallback<ABCResult>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(ABCResult response) {
				Toast.makeText(getContext(),response.getB(),Toast.LENGTH_SHORT).show();
				if(response.getA().equals("1")){
					// The listener is told before dismiss, and only on "1"; the getB() toast shows
					// for every response.
					listener.changeList();
					dismiss();
				}
			}
		});
	}

	/**
	 * Binds each string to a row and picks the row image by comparing the row position with
	 * selected.
	 */
	class ListAdapter extends BaseQuickAdapter<String, BaseViewHolder>{

		public ListAdapter(List<String> data) {
			super(R.layout.deal_off_item, data);
		}

		@Override
		protected void convert(BaseViewHolder holder, String str) {
			holder.setText(R.id.promble, str);
			// Compares by adapter position, so the highlight follows selected after
			// notifyDataSetChanged.
			if(selected==holder.getAdapterPosition()){
				holder.setImageResource(R.id.image, R.mipmap.protect_yuan4);
			}else{
				holder.setImageResource(R.id.image, R.mipmap.protect_yuan3);
			}
		}

	}

}
