package com.raltetix.rs.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.rs.net.web.ConnectionInfo;

/**
 * Black header row with the session date on the left and the viewer name on the right.
 */
class SupportHeaderBar extends RelativeLayout {

	private int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) ((dp * scale) + 0.5f);
	}

	public SupportHeaderBar(Context context, String date) {
		super(context);
		setBackgroundColor(0xff000000);
		LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(15, 25, 1, 25);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		LayoutParams lp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView left = new TextView(context);
		left.setText("Remote Support : " + date);
		left.setTextSize(11);
		left.setTextColor(0xffffffff);
		left.setLayoutParams(lp2);
		// The lp passed to addView replaces lp2 set just above, so lp2's rules have no effect on
		// this view.
		addView(left, lp);
		// A fixed 145dp width with a single line, so a long viewer name is cut off instead of
		// wrapping.
		LayoutParams lp3 = new RelativeLayout.LayoutParams(dpToPx(145),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3.setMargins(1, 25, 15, 25);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView text = new TextView(context);
		text.setText("Consultant : " + ConnectionInfo.viewerName);
		text.setSingleLine();
		text.setTextSize(11);
		text.setTextColor(0xffffffff);
		text.setLayoutParams(lp2);
		text.setGravity(Gravity.RIGHT);
		addView(text, lp3);
	}

}
