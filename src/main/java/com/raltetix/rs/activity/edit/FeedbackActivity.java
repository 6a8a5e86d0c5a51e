/*
 * Shows the feedback layout in a window without a title bar, then calls setupViews once the
 * content view is in place.
 */
package com.raltetix.rs.activity.edit;

import android.os.Bundle;
import android.view.Window;

import com.raltetix.rs.activity.RCAbstractActivity;

import app.resources.ResourceIds;

public class FeedbackActivity extends RCAbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds.LayoutIds.activityFeedback);
		
		setupViews();
	}
	
	private void setupViews() {
		
	}
}
