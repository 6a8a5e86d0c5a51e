/*
 * Builds a title-less dialog from a layout, by default message_dialog, with a title, two
 * always-visible buttons and an optional message. It is styled through a theme wrapper unless the
 * theme is zero or negative. Builder setters record texts and listeners; either create overload
 * hands them to buildDialog, which finds the views by id and wires button clicks to the
 * DialogInterface listeners. The accessibility string given to the Builder is copied into the
 * dialog and is the text the dialog adds to its accessibility events.
 */
package com.raltetix.rs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;
import app.resources.ResourceIds;
import app.resources.ResourceIds.DrawableIds;
import app.resources.ResourceIds.LayoutIds;

public class MessageDialog extends Dialog {
	/**
	 * The text given to this dialog's Builder; null when none was given.
	 */
	String accessibilityMessage;

	public MessageDialog(Context context) {
		super(context);
		// Must precede setContentView, since Android rejects window features requested once
		// content is set. The content is in place at construction, so the Builder can look views
		// up right away.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.message_dialog);
	}

	/**
	 * Adds only the Builder's accessibility text and returns true without calling super, so child
	 * views contribute no text. When that text is null, the event gets nothing from here.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		if (accessibilityMessage != null)
			event.getText().add(accessibilityMessage);
		return true;
	}

	public MessageDialog(Context context, int layout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message = null;
		private String positiveText;
		private String negativeText;
		private Button positiveButton;
		private Button negativeButton;
		/**
		 * Default theme. A value of zero or less set through setTheme makes buildDialog use the
		 * plain context with no wrapper.
		 */
		private int theme = ResourceIds.IdIds.dialog_theme;
		private String accessibility;

		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context, String accessibility) {
			this.context = context;
			this.accessibility = accessibility;
		}

		/**
		 * The layout must contain positive_button, negative_button and dialog_title, because they
		 * are used without null checks. The message views are optional.
		 */
		private MessageDialog buildDialog(boolean cancelable, int layout) {
			final MessageDialog dialog;
			if (theme <= 0) {
				dialog = new MessageDialog(context, layout);
			} else {
				dialog = new MessageDialog(new ContextThemeWrapper(context, theme), layout);
			}
			dialog.setCancelable(cancelable);
			// Assigned before the dialog is returned, so accessibility events raised after show
			// read it.
			dialog.accessibilityMessage = accessibility;

			// set the positive button of the dialog
			positiveButton = ((Button) dialog.findViewById(DrawableIds.positive_button));
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveText);
			
			if (positiveListener != null) {
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listener receives the dialog itself, not the button, together with
						// BUTTON_POSITIVE.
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
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			
            // set the title of the dialog
            ((TextView) dialog.findViewById(DrawableIds.dialog_title)).setText(title);
            
			// The message panel is only made visible here and never hidden, so without a message
			// it keeps the visibility set in the layout.
			if (message != null) {
				TextView text = (TextView) dialog.findViewById(DrawableIds.message_text);
				if (text != null)
					text.setText(message);
				View messagePanel = dialog.findViewById(DrawableIds.message_view);
				if (messagePanel != null)
					messagePanel.setVisibility(View.VISIBLE);
			}
            
			return dialog;

		}
		
		public MessageDialog create(boolean cancelable) {
			return buildDialog(cancelable, LayoutIds.message_dialog);
		}

		public MessageDialog create(boolean cancelable, int layout) {
			return buildDialog(cancelable, layout);
		}

		/**
		 * Null until a create overload has run; after that it returns the button of the most
		 * recently built dialog.
		 */
		public Button getNegativeButton() {
			return negativeButton;
		}

		public Button getPositiveButton() {
			return positiveButton;
		}

		/**
		 * Works only after create, since positiveButton is assigned there, and it affects the most
		 * recently built dialog.
		 */
		public Builder hidePositiveButton() {
			positiveButton.setVisibility(View.GONE);

			return this;
		}
		
		public Builder setCustomView(View customView) {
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

		public Builder setTheme(int theme) {
			this.theme = theme;
			return this;
		}

		public Builder setMessage(int message) {
			// Resolves the resource, then stores the text through the String overload.
			setMessage(context.getString(message));
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
	}
}
