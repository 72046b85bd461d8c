package com.valravel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valravel.stub.AppLauncher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Test helper: drives the app's screens the way a user does. */
public class Screens {
	/** The width of the picture an ImageView shows, 0 while it has none. */
	public static int width(View image) {
		return ((ImageView) image).getDrawable() == null ? 0 : ((ImageView) image).getDrawable().getIntrinsicWidth();
	}

	/** Clicks the view that holds the text, or its parent (an action bar tab, a list row). */
	public static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				list.performItemClick(view, list.getPositionForView(view), 0);
			} else {
				((View) view.getParent()).performClick();
			}
			return true;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (click(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	public static void tab(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
		AppLauncher.pump(200);
	}

	/** The action bar's menu. */
	public static Menu menu(View view) {
		if (view instanceof ActionMenuView)
			return ((ActionMenuView) view).getMenu();
		Menu menu = null;
		for (int i = 0; view instanceof ViewGroup && menu == null && i < ((ViewGroup) view).getChildCount(); i++)
			menu = menu(((ViewGroup) view).getChildAt(i));
		return menu;
	}

	/** A finger tapping the view at x. */
	public static void touch(View view, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** Types the query into the action bar's search box and presses the search key. */
	public static void search(Activity activity, String query) {
		MenuItem item = menu(activity.getWindow().getDecorView()).getItem(0);
		item.expandActionView();
		EditText box = (EditText) item.getActionView();
		box.setText(query);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Releases a pull as the library does: refreshing state, then the listener the app registered. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void pull(PullToRefreshBase view) throws Exception {
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		view.setRefreshing();
		((PullToRefreshBase.OnRefreshListener) listener.get(view)).onRefresh(view);
	}

	/** The intent the action bar's share button hands to the chosen app. */
	public static Intent shared(Context context) throws Exception {
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class,
				String.class);
		get.setAccessible(true);
		Object model = get.invoke(null, context, "share_history.xml");
		Method intent = model.getClass().getMethod("getIntent");
		intent.setAccessible(true);
		return (Intent) intent.invoke(model);
	}
}
