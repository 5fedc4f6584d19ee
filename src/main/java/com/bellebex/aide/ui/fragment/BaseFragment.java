/*
 * Keeps the host Activity, captured on attach, plus a view slot and four public string constants
 * for subclasses to read; view creation falls through to the framework default.
 */
package com.bellebex.aide.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/*
 * Fragment基类
 */
public class BaseFragment extends Fragment{
	public Activity context;
	
	public View fragment_view;
	public String SUCCED="1";
	public String BT="0";
	public String discount="1";
	public String H5="2";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater,container,savedInstanceState);
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the fragment attaches to a Context that is not an
		// Activity; context stays null until attach runs.
		this.context=(Activity) context;
	}
	
	

}
