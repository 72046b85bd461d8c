/*
 * Finds the image, message and date views of a wall record row once, at construction, and hands
 * them out through getters so callers skip repeated findViewById lookups.
 */
package com.valravel.ui.tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravel.R;

public class WallRecordHolder {
	private ImageView image;
	private TextView message;
	private TextView date;

	public WallRecordHolder(View view) {
		image = (ImageView) view.findViewById(R.id.WallRecord_image);
		message = (TextView) view.findViewById(R.id.WallRecord_message);
		date = (TextView) view.findViewById(R.id.WallRecord_date);
	}

	public TextView getDate() {
		return date;
	}

	public ImageView getImage() {
		return image;
	}


	public TextView getMessage() {
		return message;
	}

}
