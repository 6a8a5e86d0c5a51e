/*
 * Builds a title-less dialog from the custom_dialog layout, filling its message, two buttons,
 * title and optional custom content from values gathered by chained Builder setters.
 * Builder.create hides the message panel or the button row when their texts are missing. It wires
 * each button's click to the matching DialogInterface listener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. The Back key is routed to the negative button, and the dialog itself swallows a
 * long press of Menu. The Builder getters return the buttons from the latest create call.
 */
package com.raltetix.rs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.resources.ResourceIds.DrawableIds;
import app.resources.ResourceIds.LayoutIds;

public class ActionDialog extends Dialog {
	public ActionDialog(Context context, int theme) {
	    super(context, theme);
    }

	public ActionDialog(Context context) {
	    super(context);
    }

	/**
	 * Setters only record values and nothing is shown until create; calling create again builds a
	 * new dialog from the same values. The int overloads resolve string resources through the
	 * context when they are called.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private Button positiveButton;
		private Button negativeButton;
		private View customView;

		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public ActionDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ActionDialog dialog = new ActionDialog(context);
			// Clears the buttons from any earlier create, so a getter returns null for a button
			// this dialog does not show.
			positiveButton = negativeButton = null;

			// Inflated with no parent, so the LayoutParams passed to addContentView set its size:
			// full width, and height fitting the content.
			View layout = inflater.inflate(LayoutIds.custom_dialog, null);
			// Must come before the content is added, since Android rejects window features
			// requested after content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (message != null) {
				// set the message of dialog
				((TextView) dialog.findViewById(DrawableIds.message_view)).setText(message);
            } else {
				((LinearLayout) dialog.findViewById(DrawableIds.message_layout)).setVisibility(View.GONE);
            }
			
			// set the buttons of the dialog
			if (positiveText == null && negativeText == null) {
				// With neither text set, the whole button row is hidden and both getters stay
				// null.
				dialog.findViewById(DrawableIds.button_layout).setVisibility(View.GONE);
			} else {
				dialog.findViewById(DrawableIds.button_layout).setVisibility(View.VISIBLE);

				if (positiveText != null) {
					positiveButton = ((Button) dialog.findViewById(DrawableIds.positive_button));
					positiveButton.setVisibility(View.VISIBLE);
					positiveButton.setText(positiveText);
					// Without a listener the button is shown, but clicking it does nothing and the
					// dialog stays open.
					if (positiveListener != null) {
						positiveButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						});
					}
				} else {
					// if no positive button just set the visibility to GONE
					dialog.findViewById(DrawableIds.positive_button).setVisibility(View.GONE);
				}
				// set the negative button of the dialog
				if (negativeText != null) {
					// Reached only when negativeText is set, which is the only case where the Back
					// handler below has a button to click.
					negativeButton = ((Button) dialog.findViewById(DrawableIds.negative_button));
					negativeButton.setVisibility(View.VISIBLE);
					negativeButton.setText(negativeText);
					if (negativeListener != null) {
						negativeButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
						});
					}
				} else {
					// if no negative button just set the visibility to GONE
					dialog.findViewById(DrawableIds.negative_button).setVisibility(View.GONE);
				}
			}
            
            // The title and the custom view are alternatives. The custom view replaces everything
            // in content_layout only when no title was set; when a title is set, the custom view
            // is ignored.
            if (title != null) {
				// set the title of the dialog
				((TextView) dialog.findViewById(DrawableIds.title_text)).setText(title);
            } else if (customView != null) {
				((LinearLayout) dialog.findViewById(DrawableIds.content_layout)).removeAllViews();
				((LinearLayout) dialog.findViewById(DrawableIds.content_layout)).addView(customView, new ViewGroup.LayoutParams(
				        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Back is consumed on key-down in every case, so the dialog never cancels through
            // Back. When a negative button was shown, Back clicks it, which runs its listener if
            // one was set. Every other key and action returns false for default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if(negativeButton != null){
								negativeButton.performClick();
							}
							return true;
						}
					}
					return false;
				}
			});
			            
			return dialog;
            
        }
		
		/**
		 * Null until create runs, or when no negative text was set.
		 */
		public Button getNegativeButton() {
			return negativeButton;
		}

		public Button getPositiveButton() {
			return positiveButton;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}
        
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getString(negativeText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
			this.positiveText = context.getString(positiveText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
	}

	/**
	 * A long press of Menu is swallowed; every other key goes to the default Dialog handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())
			return true;
		
		return super.onKeyDown(keyCode, event);
	}
}
