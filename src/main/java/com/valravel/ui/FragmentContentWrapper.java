/*
 * Wraps an IFragmentContent in a support Fragment and forwards the fragment's lifecycle calls and
 * view creation to it. The content's class name is stored in the arguments. When the framework
 * re-creates the fragment with the no-argument constructor, onCreate builds a new content object
 * from that class name. Context is set before the content's onCreate, and in onCreateView
 * bindControls runs before initControls.
 */
package com.valravel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that delegates its lifecycle and views to an IFragmentContent
 */
public class FragmentContentWrapper extends Fragment {
	/**
	 * Arguments key that holds the fully qualified class name of the content.
	 */
	private static final String CONTENT_CLASS = "CONTENT_CLASS";

	protected IFragmentContent content;

	/**
	 * Used when the framework re-creates the fragment; onCreate then builds the content anew from
	 * its class, which needs a public no-argument constructor.
	 */
	public FragmentContentWrapper() {
	}

	/**
	 * Storing the class name lets a re-created wrapper rebuild the content, whose state must come
	 * back through onSaveInstanceState.
	 */
	public FragmentContentWrapper(IFragmentContent content) {
		this.content = content;
		Bundle arguments = new Bundle();
		arguments.putString(CONTENT_CLASS, content.getClass().getName());
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is null only after re-creation; a class that can't be loaded or instantiated
		// stops the fragment with IllegalStateException.
		if (content == null) {
			try {
				content = (IFragmentContent) Class.forName(getArguments().getString(CONTENT_CLASS)).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot re-create the content", e);
			}
		}
		content.setContext(getActivity());
		content.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to the container here; the fragment framework adds the returned view
		// itself.
		View view = inflater.inflate(content.getLayoutResId(), container, false);
		content.bindControls(view);
		content.initControls(inflater);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		content.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		content.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		content.onSaveInstanceState(outState);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		content.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		content.onDestroy();
	}
}
