/*
 * Wraps AlertDialog.Builder: each setter passes its value straight through and returns this
 * Builder for chaining, and create hands back the platform AlertDialog, which the caller must
 * show.
 */
package com.renvevel.aiproforremote.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The app's confirm dialog: title, message, icon and two buttons. */
public class CustomDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setIcon(int iconId) {
			builder.setIcon(iconId);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * Each call builds a new dialog from the settings made so far.
		 */
		public AlertDialog create() {
			return builder.create();
		}
	}
}
