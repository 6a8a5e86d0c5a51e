/*
 * Inflates the title bar layout directly into this centred RelativeLayout and sets the title
 * through the inflated titleText view.
 */
package com.raltetix.rs.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ResourceIds;

public class CustomTitleBar extends RelativeLayout {
	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	private void initViews() {
	}

	public void inflateLayout(Context context) {
		setGravity(Gravity.CENTER);
		// Passing true attaches the inflated views as children of this layout.
		LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.titleBarLayout, this,
				true);
		initViews();
	}

	public void setTitle(String title) {
		// The view is looked up on each call, so inflateLayout must already have run.
		TextView textView = (TextView) this.findViewById(ResourceIds.ViewIds.titleText);
		textView.setText(title);
	}

}
