/*
 * Shows the bundled help page in a WebView with JavaScript enabled, and page script can close the
 * screen through a bridge registered as "remote". Accessibility events report whether the scroll
 * view around the page can scroll. Leaving through back or pause resets the shared
 * AppState.currentState to idleState.
 */
package com.raltetix.rs.activity.edit;

import state.AppState;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.raltetix.rs.activity.RCAbstractActivity;

import app.resources.ResourceIds;

public class HelpActivity extends RCAbstractActivity {
	private Handler handler = new Handler();
	private ScrollView scrollView;
	
	// Exposed to the help page's script as "remote"
	final class JavascriptBridge {
		@JavascriptInterface
		public void finishHelp() {
			// Bridge methods are called off the main thread, so finish is posted to the handler
			// created with the activity on the main thread.
			handler.post( new Runnable() {
				
				@Override
				public void run() {
					HelpActivity.this.finish();
				}
			});
		}
	}
	
	@Override
	@TargetApi(14)
	public boolean dispatchPopulateAccessibilityEvent( AccessibilityEvent event) {
		String statusText = getString(ResourceIds.StringIds.helpAccessibilityStatic);
		boolean shouldShowMore = false;
		
		// canScrollVertically needs API 14, so older versions always report the scrollable text.
		// Returning true marks the event as fully populated.
		if( getSdkVersion() >= 14 ) {
			shouldShowMore = scrollView.canScrollVertically(1) || scrollView.canScrollVertically(-1);
		} else {
			shouldShowMore = true;
		}
		
  		if( shouldShowMore ) {
  			statusText = getString(ResourceIds.StringIds.helpAccessibilityScrollable);
  		}
		
  		event.getText().add(statusText);
		
		return true;
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Resets the state after super has handled back, then disables the transition animation
		// with zero resources.
		AppState.currentState = AppState.idleState;
		overridePendingTransition( 0, 0 );
	}
	
	@SuppressLint({ "NewApi", "JavascriptInterface" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView( ResourceIds.LayoutIds.activityHelp );
		
		setToolbarTitleRes(ResourceIds.StringIds.helpTitle);
		
		WebView webView = (WebView)findViewById(ResourceIds.DrawableIds.helpWebView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		String release = android.os.Build.VERSION.RELEASE;
		// Text zoom is pinned to 100% on every release except 4.4 and those containing 4.4.0,
		// 4.4.1 or 4.4.2, where the WebView default is kept.
		if ( !release.equals("4.4") && 
			 !release.contains("4.4.0") && 
			 !release.contains("4.4.1") &&
			 !release.contains("4.4.2") )
			settings.setTextZoom(100);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		
	    webView.addJavascriptInterface(new JavascriptBridge(), "remote");
	    webView.loadUrl("file:///android_asset/help.html");
	    // The default font size is applied after loadUrl, using the dimension read as whole
	    // pixels.
	    webView.getSettings().setDefaultFontSize(getResources().getDimensionPixelSize(ResourceIds.ColorIds.helpFontSize));
	    
	    // Must be assigned here, because dispatchPopulateAccessibilityEvent dereferences
	    // scrollView without a null check.
	    scrollView = (ScrollView) findViewById(ResourceIds.DrawableIds.helpScrollView);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Also resetting on pause sets the state to idle whenever this screen leaves the
		// foreground, not only on back.
		AppState.currentState = AppState.idleState;
	}
}
