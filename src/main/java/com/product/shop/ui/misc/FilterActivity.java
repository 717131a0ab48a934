package com.product.shop.ui.misc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.product.shop.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_filter)
public class FilterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// AndroidAnnotations' HasViews wants findViewById returning View; SDK 35's Activity has it generic
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
