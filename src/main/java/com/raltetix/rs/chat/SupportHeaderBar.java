/*
 * Builds the black bar shown for message type 0, with two labels of 11sp white text, each
 * vertically centered. The left label shows the support date and the right one the consultant
 * name. The name is read from ConnectionInfo.viewerName once, when the bar is built, so a later
 * change to that field does not update an existing bar.
 */
package com.raltetix.rs.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.rs.net.web.ConnectionInfo;

class SupportHeaderBar extends RelativeLayout {

	private int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 145 dp at
		// density 1.5 gives 217.5 + 0.5, which truncates to 218.
		return (int) ((dp * scale) + 0.5f);
	}

	public SupportHeaderBar(Context context, String date) {
		super(context);
		setBackgroundColor(0xff000000);
		LayoutParams leftLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, unlike the right label's width, which goes through dpToPx.
		leftLp.setMargins(15, 25, 1, 25);
		leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLp.addRule(RelativeLayout.CENTER_VERTICAL);
		LayoutParams textLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView left = new TextView(context);
		left.setText("Remote Support : " + date);
		left.setTextSize(11);
		left.setTextColor(0xffffffff);
		left.setLayoutParams(textLp);
		// The leftLp passed to addView replaces textLp set just above, so textLp's rules have no
		// effect on this view.
		addView(left, leftLp);
		LayoutParams rightLp = new RelativeLayout.LayoutParams(dpToPx(145),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightLp.setMargins(1, 25, 15, 25);
		rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLp.addRule(RelativeLayout.CENTER_VERTICAL);
		textLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView right = new TextView(context);
		right.setText("Consultant : " + ConnectionInfo.viewerName);
		right.setSingleLine();
		right.setTextSize(11);
		right.setTextColor(0xffffffff);
		right.setLayoutParams(textLp);
		right.setGravity(Gravity.RIGHT);
		addView(right, rightLp);
	}

}
