/*
 * Builds a title-less dialog on the custom_dialog layout, set up by each constructor.
 * Builder.create fills its two buttons and its title from values recorded by chained setters. Both
 * buttons are always made visible, and their clicks are forwarded to the matching DialogInterface
 * listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. The Back key is consumed and routed to the
 * negative button's click.
 */
package com.raltetix.rs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import app.resources.ResourceIds.DrawableIds;
import app.resources.ResourceIds.LayoutIds;

public class SimpleDialog extends Dialog {
	public SimpleDialog(Context context, int theme) {
		super(context, theme);
		// Both constructors set up the content here, so findViewById works as soon as the dialog
		// exists, before show.
		setUpView(context);
	}

	public SimpleDialog(Context context) {
		super(context);
        setUpView(context);
    }

	/**
	 * requestWindowFeature must run before setContentView, because Android rejects window features
	 * requested after content is set.
	 */
	private void setUpView(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.custom_dialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private Button positiveButton;
		private Button negativeButton;
		@SuppressWarnings("unused")
		private View customView;

		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public SimpleDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final SimpleDialog dialog = new SimpleDialog(context);


			// set the positive button of the dialog
			positiveButton = ((Button) dialog.findViewById(DrawableIds.positive_button));
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveText);
			// Without a listener the click does nothing, and the dialog stays open.
			if (positiveListener != null) {
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}

			// set the negative button of the dialog
			negativeButton = ((Button) dialog.findViewById(DrawableIds.negative_button));
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(negativeText);
			if (negativeListener != null) {
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listener receives the dialog itself and BUTTON_NEGATIVE, the same
						// call the Back handler triggers through performClick.
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			
            // set the title of the dialog
            ((TextView) dialog.findViewById(DrawableIds.dialog_title)).setText(title);

            // Back is consumed on key-down, so it never cancels the dialog and clicks the negative
            // button instead. negativeButton was assigned above, so by this point the null check
            // always passes. Other keys and actions return false.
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
		 * Null until create has run; after that it returns the button of the latest dialog built.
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

		/**
		 * Resolves the string resource through the context at call time, before create.
		 */
		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
	}
}
