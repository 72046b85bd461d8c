/*
 * Defines the callbacks that FragmentContentWrapper forwards: context first, then onCreate, views
 * via bindControls and initControls, then start, stop, save and destroy. Implementations need a
 * public no-argument constructor for re-creation.
 */
package com.valravel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public interface IFragmentContent {

	void setContext(Context context);

	int getLayoutResId();

	void initControls(LayoutInflater inflater);

	void bindControls(View v);

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	void onLowMemory();

	void onSaveInstanceState(Bundle outState);

	void onStart();

	void onStop();

}
