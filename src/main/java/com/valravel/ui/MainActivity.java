/*
 * Hosts a tabbed screen where every action-bar tab carries a fragment class as its tag; selecting
 * a tab builds that class and swaps it into the content area. The fragment being left is pushed
 * onto a small back stack together with its tab position in onTabUnselected, but only when
 * setContentFragment left putInBackStack set. onBackPressed pops an entry and sets
 * skipOnTabSelected so the next onTabSelected call does not replace the restored fragment. The
 * flags and the back stack are saved to and restored from the instance bundle. A collapsible
 * search box in the action bar passes submitted text to the current fragment when it implements
 * ISearchableFragment, and the search item is hidden for other fragments.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.valravel.R;
import com.valravel.dto.Series;
import com.valravel.ui.backstack.BackStack;
import com.valravel.ui.backstack.BackStackEntry;
import com.valravel.ui.tools.MainMenuHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainActivity extends MotorsportActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener, SeriesFragment.Listener
{
	private static final String BACK_STACK = "BACK_STACK";
	private static final String PUT_IN_BACK_STACK = "PUT_IN_BACK_STACK";
	private static final String FIRST_PUT_IN_BACK_STACK = "FIRST_PUT_IN_BACK_STACK";
	private static final String SKIP_ON_TAB_SELECTED = "SKIP_ON_TAB_SELECTED";
	private static final int MAX_BACK_STACK_SIZE = 5;

	private EditText searchBox;
	private ActionBar.Tab newsTab;

	private MenuItem searchMenuItem;	// Search button in the action bar.
	private Fragment contentFragment;

	/**
	 * Set by onBackPressed so that the next onTabSelected only clears it instead of creating a new
	 * fragment.
	 */
	private boolean skipOnTabSelected = false;
	/**
	 * True until the first fragment is shown from a tab, so that first fragment is never marked to
	 * be pushed.
	 */
	private boolean firstPutInBackStack = true;
	private BackStack backStack = new BackStack(MAX_BACK_STACK_SIZE);
	/**
	 * Read by onTabUnselected to decide whether the fragment being left is pushed;
	 * setContentFragment sets it, and onTabUnselected resets it to true.
	 */
	private boolean putInBackStack = false;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		bindControls();
		initControls();
		addTabs();
		navigateNews();

		// addTabs and navigateNews have already fired the tab callbacks with the default flags, so
		// the tab that addTabs opened first is never pushed, and the saved flags are applied
		// afterwards and govern only later tab changes.
		if (savedInstanceState != null)
		{
			try
			{
				backStack.loadState(savedInstanceState, BACK_STACK, getSupportFragmentManager());
			}
			catch (Exception e)
			{
				Log.e("BACKSTACK", "Failed to load backstack", e);
			}
			putInBackStack = savedInstanceState.getBoolean(PUT_IN_BACK_STACK);
			firstPutInBackStack = savedInstanceState.getBoolean(FIRST_PUT_IN_BACK_STACK);
			skipOnTabSelected = savedInstanceState.getBoolean(SKIP_ON_TAB_SELECTED);
		}
	}

	private void bindControls()
	{

	}

	private void initControls()
	{
	}

	private void search(String value)
	{
		// Fragments that do not implement ISearchableFragment ignore the text.
		if (contentFragment instanceof ISearchableFragment)
		{
			ISearchableFragment searchable = (ISearchableFragment) contentFragment;
			searchable.search(value);
		}
	}

	private void addTabs()
	{
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The order of these calls fixes the tab positions: series is 0 and news is 1, which
		// navigateNews relies on.
		addTab(R.string.Main_series, SelectSeriesFragment.class);
		newsTab = addTab(R.string.Main_news, NewsFragment.class);
		addTab(R.string.Main_photos, GalleryPhotosFragment.class);
		addTab(R.string.Main_videos, VideosFragment.class);
	}

	@Override
	public void onBackPressed()
	{
		if(backStack.size() > 0)
		{
			// Passing false means the onTabUnselected fired by the following tab change does not
			// push the fragment being left, so it is not re-added to the stack.
			BackStackEntry entry = backStack.pop();
			setContentFragment(entry.getFragment(), false);

			int tabPosition = entry.getPage();
			// Must be set before the selection changes, because selecting the tab fires
			// onTabSelected, which would otherwise replace the restored fragment with a new one.
			skipOnTabSelected = true;
			getSupportActionBar().setSelectedNavigationItem(tabPosition);
			selectInSpinnerIfPresent(tabPosition, true);
		}
		else
		{
			super.onBackPressed();
		}
	};

	private ActionBar.Tab addTab(int textId, Class<? extends Fragment> clazz)
	{
		ActionBar.Tab tab = getSupportActionBar().newTab();
		tab.setText(textId);
		tab.setTabListener(this);
		// onTabSelected creates the fragment by calling newInstance on this class, so it needs a
		// no-argument constructor.
		tab.setTag(clazz);
		getSupportActionBar().addTab(tab);
		return tab;
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	/**
	 * Mirrors the selection in the tab spinner the action bar can show in place of tabs. It reads
	 * the private mTabScrollView and mTabSpinner fields by reflection and calls setSelection(int,
	 * boolean), which is declared on the spinner's superclass. A missing field or method, or a
	 * failed call, only prints the stack trace.
	 */
	private void selectInSpinnerIfPresent(int position, boolean animate)
	{
		try
		{
			// Try new location in support aciton bar
			View view = findViewById(R.id.abs__action_bar);

			if (view == null)
			{
				// fallback to old behavior
				int id = getResources().getIdentifier("action_bar", "id", "android");
				view = findViewById(id);
			}

			Field field = view.getClass().getDeclaredField("mTabScrollView");
			field.setAccessible(true);
			Object tabScrollView = field.get(view);

			if (tabScrollView != null)
			{
				field = tabScrollView.getClass().getDeclaredField("mTabSpinner");
				field.setAccessible(true);
				Object tabSpinner = field.get(tabScrollView);

				if (tabSpinner != null)
				{
					Method selectionMethod = tabSpinner.getClass().getSuperclass().getDeclaredMethod("setSelection", int.class, boolean.class);
					selectionMethod.invoke(tabSpinner, position, animate);
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onPageSelected(int position)
	{
		// Uses the pager page position directly as the tab index.
		getSupportActionBar().setSelectedNavigationItem(position);
		selectInSpinnerIfPresent(position, true);
	}

	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public boolean isSelected(Series series)
	{
		return false;
	}

	@Override
	public void onSelect(Series series)
	{
		// Every series choice switches to the news tab; the chosen Series is not used here.
		navigateNews();
	}

	private void navigateNews()
	{
		getSupportActionBar().selectTab(newsTab);
		getSupportActionBar().setSelectedNavigationItem(1);
		selectInSpinnerIfPresent(1, true);
	}

	@Override
	public boolean addAllSeries()
	{
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		if (skipOnTabSelected)
		{
			skipOnTabSelected = false;
		}
		else
		{
			// The tag is the fragment class that addTab stored.
			Class<?> clazz = (Class<?>) tab.getTag();

			try
			{
				Fragment fragment = (Fragment) clazz.newInstance();

				if (fragment instanceof SelectSeriesFragment)
				{
					SelectSeriesFragment seriesFragment = (SelectSeriesFragment) fragment;
					// The series selection screen reports back through onSelect, which moves to
					// the news tab.
					seriesFragment.setSelectSeriesListener(this);
				}

				EasyTracker.getTracker().trackView(clazz.getSimpleName());

				// The first fragment shown is not marked to be pushed; every later tab change
				// marks its fragment to be pushed.
				setContentFragment(fragment, !firstPutInBackStack);
				firstPutInBackStack = false;

				checkAndHideSearchButton();
			}
			catch (Exception e)
			{
				// Empty
			}
		}
	}

	/**
	 * searchMenuItem is null until onCreateOptionsMenu runs, so earlier calls change nothing.
	 */
	private void checkAndHideSearchButton()
	{
		// Check if contentFragment supports search
		if(searchMenuItem != null)
		{
			searchMenuItem.setVisible(contentFragment instanceof ISearchableFragment);
		}
	}

	private void setContentFragment(Fragment fragment, boolean putInBackStack)
	{
		contentFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.Main_content, fragment).commit();
		// commit only schedules the replace; this posted task forces pending transactions to run
		// on a later pass of the main loop.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				getSupportFragmentManager().executePendingTransactions();
			}
		});
		// This flag is read by the next onTabUnselected to decide whether this fragment is pushed
		// when its tab is left.
		this.putInBackStack = putInBackStack;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		if(putInBackStack)
		{
			BackStackEntry entry = new BackStackEntry();
			// Records the position of the tab being left and the fragment shown for it, which
			// onBackPressed restores together.
			entry.setPage(tab.getPosition());
			entry.setFragment(contentFragment);
			backStack.push(entry);
		}
		putInBackStack = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Uses the same keys that onCreate reads back.
		backStack.saveState(outState, BACK_STACK, getSupportFragmentManager());
		outState.putBoolean(PUT_IN_BACK_STACK, putInBackStack);
		outState.putBoolean(FIRST_PUT_IN_BACK_STACK, firstPutInBackStack);
		outState.putBoolean(SKIP_ON_TAB_SELECTED, skipOnTabSelected);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		searchMenuItem = menu.add(R.string.Main_search);
		searchMenuItem.setTitle(R.string.Main_search);
		searchMenuItem.setIcon(R.drawable.ic_search_inverse);
		searchMenuItem.setActionView(R.layout.actionbar_search);
		searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		// The cast requires the actionbar_search layout to have an EditText at its root.
		searchBox = (EditText) searchMenuItem.getActionView();
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Accepts either the keyboard's search action or an Enter key event; the event can
				// be null for IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					searchMenuItem.collapseActionView();
					search(v.getText().toString());
					clearSearch();
					handled = true;
				}
				return handled;
			}
		});

		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
		{
			@Override
			public boolean onMenuItemActionExpand(MenuItem item)
			{
				// Posted so focus and the soft keyboard are requested after the expand callback
				// has returned.
				searchBox.post(new Runnable()
				{
					@Override
					public void run()
					{
						searchBox.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				// Returning true from both listener methods lets the action view expand and
				// collapse.
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item)
			{
				return true;
			}
		});

		MainMenuHelper.createUploadPhotoMenuItem(menu, this, null);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs each time the menu is prepared, so the search item's visibility follows the current
		// fragment.
		checkAndHideSearchButton();
		return super.onPrepareOptionsMenu(menu);
	}

	private void clearSearch()
	{
		searchBox.getText().clear();
		searchBox.clearFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		MainMenuHelper.handleOnActivityResult(this, requestCode, resultCode, data);
	}
}
