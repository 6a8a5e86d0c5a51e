/*
 * Shows a full-screen tutorial for one touch gesture (a frame animation plus a title and a
 * description) and then closes itself. createIntent stores the gesture code as the "type" extra,
 * and onCreate reads that extra into gestureType. onResume sizes the image for the current
 * orientation and fills the views through showGesture, which starts the animation after
 * ANIMATION_DELAY. It then schedules stopAnimationAndFinish for the gesture's duration plus that
 * same delay. When a configuration change reaches onConfigurationChanged, the image height is
 * recomputed for the new orientation.
 */
package com.raltetix.rs.activity.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds;

import com.raltetix.rs.util.RemoteCallLogger;

public class ControlGestureActivity extends Activity {
	
	/**
	 * Milliseconds between showing the first frame and starting the animation. It is also added to
	 * the close timeout, so the gesture's full duration still plays.
	 */
	private static final int ANIMATION_DELAY = 500;
	
	/**
	 * Holds the raw code, not the enum. It keeps TAP's code 0 when the launching intent has no
	 * extras.
	 */
	private int gestureType = GestureType.TAP.getCode();
	
	/**
	 * Each constant pairs the code sent in the intent with how many milliseconds the screen stays
	 * open after its animation starts.
	 */
	public static enum GestureType {
		TAP(0, 1300), DOUBLE_TAP(1, 2000), TAP_HOLD(2, 2100), PINCH_IN(3, 3440), PINCH_OUT(4, 3440), SWIPE_UP(5, 2560), SWIPE_DOWN(6, 2560), SWIPE_LEFT(7, 2560), SWIPE_RIGHT(8, 2560);
		
		private int code;
		private int durationMs;
		
		private GestureType(int code, int durationMs) {
			this.code = code;
			this.durationMs = durationMs;
		}
		
		/**
		 * Any code outside 1 to 8, including 0, negatives and unknown values, falls through to
		 * TAP, so a bad extra still shows a gesture.
		 */
		public static GestureType fromCode(int code) {
			switch(code) {
				case 1:
					return DOUBLE_TAP;
				case 2:
					return TAP_HOLD;
				case 3 :
					return PINCH_IN;
				case 4:
					return PINCH_OUT;
				case 5:
					return SWIPE_UP;
				case 6:
					return SWIPE_DOWN;
				case 7:
					return SWIPE_LEFT;
				case 8:
					return SWIPE_RIGHT;
				default:
					return TAP;
			}
		}
		
		public int getDuration() {
			return durationMs;
		}
		
		public int getCode() {
			return code;
		}
	}
	
	/**
	 * The default branch gives the switch a return for every path and maps to the tap title.
	 */
	private int getTitleRes(GestureType gestureType) {
		switch(gestureType) {
			case TAP :
				return ResourceIds.StringIds.gestureTapTitle;
			case DOUBLE_TAP:
				return ResourceIds.StringIds.gestureDoubleTapTitle;
			case TAP_HOLD:
				return ResourceIds.StringIds.gestureTapHoldTitle;
			case PINCH_IN : 
				return ResourceIds.StringIds.gesturePinchInTitle;
			case PINCH_OUT :
				return ResourceIds.StringIds.gesturePinchOutTitle;
			case SWIPE_UP :
				return ResourceIds.StringIds.gestureSwipeUpTitle;
			case SWIPE_DOWN :
				return ResourceIds.StringIds.gestureSwipeDownTitle;
			case SWIPE_LEFT :
				return ResourceIds.StringIds.gestureSwipeLeftTitle;
			case SWIPE_RIGHT :
				return ResourceIds.StringIds.gestureSwipeRightTitle;
			default:
				return ResourceIds.StringIds.gestureTapTitle;
		}
	}
	
	private int getDescriptionRes(GestureType gestureType) {
		switch(gestureType) {
			case TAP :
				return ResourceIds.StringIds.gestureTapDescription;
			case DOUBLE_TAP:
				return ResourceIds.StringIds.gestureDoubleTapDescription;
			case TAP_HOLD:
				return ResourceIds.StringIds.gestureTapHoldDescription;
			case PINCH_IN : 
				return ResourceIds.StringIds.gesturePinchInDescription;
			case PINCH_OUT :
				return ResourceIds.StringIds.gesturePinchOutDescription;
			case SWIPE_UP :
				return ResourceIds.StringIds.gestureSwipeUpDescription;
			case SWIPE_DOWN :
				return ResourceIds.StringIds.gestureSwipeDownDescription;
			case SWIPE_LEFT :
				return ResourceIds.StringIds.gestureSwipeLeftDescription;
			case SWIPE_RIGHT :
				return ResourceIds.StringIds.gestureSwipeRightDescription;
			default:
				return ResourceIds.StringIds.gestureTapDescription;
		}
	}
	
	/**
	 * Returns the resource that showGesture loads into the image view and casts to an
	 * AnimationDrawable. It logs the gesture code at debug level first.
	 */
	private int getImageRes(GestureType gestureType) {
		RemoteCallLogger.debug("TTTTT", gestureType.getCode());
		switch(gestureType) {
			case TAP :
				return ResourceIds.DimenIds.gestureTapAnimation;
			case DOUBLE_TAP:
				return ResourceIds.DimenIds.gestureDoubleTapAnimation;
			case TAP_HOLD:
				return ResourceIds.DimenIds.gestureTapHoldAnimation;
			case PINCH_IN : 
				return ResourceIds.DimenIds.gesturePinchInAnimation;
			case PINCH_OUT :
				return ResourceIds.DimenIds.gesturePinchOutAnimation;
			case SWIPE_UP :
				return ResourceIds.DimenIds.gestureSwipeUpAnimation;
			case SWIPE_DOWN :
				return ResourceIds.DimenIds.gestureSwipeDownAnimation;
			case SWIPE_LEFT :
				return ResourceIds.DimenIds.gestureSwipeLeftAnimation;
			case SWIPE_RIGHT :
				return ResourceIds.DimenIds.gestureSwipeRightAnimation;
			default:
				return ResourceIds.DimenIds.gestureTapAnimation;
		}
	}
	
	/**
	 * Returns null for a null type. NEW_TASK lets a non-Activity context start this screen, and
	 * MULTIPLE_TASK allows another instance in a separate task.
	 */
	public static Intent createIntent(Context context, GestureType gestureType) {
		if(gestureType == null) return null;
		
		Intent intent = new Intent(context, ControlGestureActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
		
		intent.putExtra("type", gestureType.getCode());
		
		return intent;
	}
	
	private void onCloseClicked(View v) {
		finish();
	}
	
	/**
	 * Any failure while stopping the animation, such as a failed cast, is swallowed so that finish
	 * always runs.
	 */
	private void stopAnimationAndFinish() {
		try {
			AnimationDrawable frameAnimation = (AnimationDrawable)((ImageView) findViewById(ResourceIds.DrawableIds.gestureImage)).getDrawable();
			frameAnimation.stop();
		} catch(Exception e) {}
		
		finish();
	}
	
	private static void startAnimation(AnimationDrawable frameAnimation) {
		frameAnimation.start();
	}
	
	/**
	 * In landscape the height is two sevenths of the display height, using integer division; for
	 * example, 1080 px gives 1080/7 = 154, so 308 px. In any other orientation it is a fixed 293
	 * dp converted to pixels for the screen density.
	 */
	private void updateImageHeight(int orientation) {
		ImageView image = (ImageView) findViewById(ResourceIds.DrawableIds.gestureImage);
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    Display display = getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    
			display.getSize(size);
			
			int seventhHeight = size.y / 7;
			image.getLayoutParams().height = seventhHeight * 2;
		} else {
			image.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 293, getResources().getDisplayMetrics());
		}
		// The layout params were changed in place, so a new layout pass is needed before the new
		// height takes effect.
		image.requestLayout();
	}
	
	/**
	 * The drawable is set first and read back, so the cast only works if the resource is an
	 * animation drawable. The start is posted on the image view and runs on the UI thread after
	 * ANIMATION_DELAY.
	 */
	private void showGesture(GestureType gestureType) {
		ImageView image = (ImageView) findViewById(ResourceIds.DrawableIds.gestureImage);
		image.setImageResource(getImageRes(gestureType));
		final AnimationDrawable frameAnimation = (AnimationDrawable)image.getDrawable();
		
		((TextView)findViewById(ResourceIds.DrawableIds.gestureDescriptionText)).setText(getDescriptionRes(gestureType));
		((TextView)findViewById(ResourceIds.DrawableIds.gestureTitleText)).setText(getTitleRes(gestureType));
		
		image.postDelayed( () -> startAnimation(frameAnimation), ANIMATION_DELAY );
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RemoteCallLogger.info("GestureTTTT", "onConfigurationChanged");
		
		// Keeps the image height matched to the new orientation.
		updateImageHeight(newConfig.orientation);
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds.LayoutIds.activityControlGesture);
		
		findViewById(ResourceIds.DrawableIds.closeButton).setOnClickListener( v -> onCloseClicked(v) );
		
		try {
			// getExtras returns null when the intent has no extras, so the NullPointerException is
			// caught and the TAP default is kept.
			gestureType = getIntent().getExtras().getInt("type");
		} catch(NullPointerException e) {}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		int orientation = getResources().getConfiguration().orientation;
		updateImageHeight(orientation);
		
		// Every resume shows the gesture again and schedules another close. For example, TAP
		// closes 1300 + 500 = 1800 ms after onResume.
		showGesture(GestureType.fromCode(gestureType));
		
		// Close the screen once the gesture animation has played through
		new Handler().postDelayed( () -> stopAnimationAndFinish(), GestureType.fromCode(gestureType).getDuration() + ANIMATION_DELAY);
	}
}
