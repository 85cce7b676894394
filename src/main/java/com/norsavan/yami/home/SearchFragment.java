/*
 * Fragment whose onCreateView logs the call and returns mView, which is never assigned, so it
 * returns null and gives the fragment no view.
 */
package com.norsavan.yami.home;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SearchFragment extends Fragment {
	private final static String TAG = "SearchFragment";
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		return mView;
	}

}
