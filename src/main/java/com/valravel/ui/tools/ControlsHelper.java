package com.valravel.ui.tools;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.valravel.R;

/**
 * Checks of form fields.
 */
public class ControlsHelper {
	/**
	 * False when the field holds no text; a toast then names the field by label.
	 */
	public static boolean isNotEmpty(Context context, EditText control, String label) {
		if (control.getText().length() > 0) {
			return true;
		}
		Toast.makeText(context, getEmptyControlMessage(context, label), Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * As above, naming the field by its hint.
	 */
	public static boolean isNotEmpty(Context context, EditText control) {
		CharSequence hint = control.getHint();
		return isNotEmpty(context, control, hint != null ? hint.toString() : "");
	}

	public static String getEmptyControlMessage(Context context, String label) {
		return context.getString(R.string.emptyControl, label);
	}
}
