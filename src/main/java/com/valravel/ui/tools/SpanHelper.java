/*
 * Appends text to a SpannableStringBuilder and styles only the appended range with a text
 * appearance; the login and article variants apply fixed profile-wall styles.
 */
package com.valravel.ui.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import com.valravel.R;

public class SpanHelper {
	public static void addStyleSpan(Context ctx, SpannableStringBuilder sb, String text, int style) {
		// The span starts at the builder's length before appending; e.g. a builder holding "by "
		// (3 chars) plus "title" gives the span 3 to 8, leaving earlier text unstyled.
		int from = sb.length();
		sb.append(text);
		int to = from + text.length();
		// Flags of 0 leave how the span grows, when text is inserted at its edges, to the platform
		// default.
		sb.setSpan(new TextAppearanceSpan(ctx, style), from, to, 0);
	}
	
	public static void addLoginSpan(Context ctx, SpannableStringBuilder sb, String login) {
		SpanHelper.addStyleSpan(ctx, sb, login, R.style.ProfileWall_username);
	}
	
	public static void addArticleSpan(Context ctx, SpannableStringBuilder sb, String article) {
		SpanHelper.addStyleSpan(ctx, sb, article, R.style.ProfileWall_article);
	}
}
