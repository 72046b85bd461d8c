package com.valravel.ui.tools;

import android.widget.ImageView;

import com.valravel.dto.WallRecord;

/**
 * Knows one kind of wall record: its text, its thumbnail, its row and what a tap on it opens.
 */
public interface IEventDescriptor {
	boolean canDescribe(WallRecord item);

	CharSequence describe(WallRecord item);

	void loadThumbnail(ImageView image, WallRecord item);

	void initView(WallRecordHolder holder, WallRecord item);

	void handleOnItemClick(WallRecord item);
}
