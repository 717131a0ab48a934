package com.product.shop.ui.misc;

import android.app.Activity;
import android.os.Bundle;

import com.product.shop.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_filter)
public class FilterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
