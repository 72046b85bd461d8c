/*
 * A news screen that shows a swipeable pager of featured articles above a list of headline
 * articles, both inside a scroll view that can be locked. Each call to loadDataPage fetches one
 * page from the article service through ServiceHelper. The featured list is replaced on every
 * load, while headlines are appended with duplicates skipped. The article lists, page counter,
 * query, title, loaded flag and image cache go into the saved-instance bundle and come back in
 * onCreate, so onStart either redraws from them or resets and loads page 1. Touch listeners switch
 * the scroller's scrolling off and on so that swipes on featured images reach the pager.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Article;
import com.valravel.dto.ArticlesResponse;
import com.valravel.ui.backstack.IStateFragment;
import com.valravel.ui.tools.AuthStrategyFactory;
import com.valravel.ui.tools.DeviceHelper;
import com.valravel.ui.tools.ImageSizeHelper;
import com.valravel.ui.tools.ListViewHelper;
import com.valravel.ui.tools.MainMenuHelper;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.tools.StringFormatHelper;
import com.valravel.ui.widget.IDialogedActivity;
import com.valravel.ui.widget.LockableScrollView;
import com.elrevo.lib.images.BaseImageLoader;
import com.elrevo.lib.images.ConcurrentImageLoader;
import com.elrevo.lib.images.ImageScaleStateListener;
import com.elrevo.lib.images.cache.HardSoftImageCache;
import com.elrevo.lib.images.cache.IImageCache;
import com.elrevo.lib.images.retrieve.CachingRetrieverWrapper;
import com.elrevo.lib.images.retrieve.IImageRetriever;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends SherlockFragment implements
		ISearchableFragment, IClearableFragment, IStateFragment {
	private LockableScrollView scroller;
	/**
	 * Size name passed to ImageSizeHelper for every headline thumbnail; featured images use s1 or
	 * s2 instead.
	 */
	private static final String HEADLINES_IMAGE_SIZE_NAME = "s3";
	private MainMenuHelper helper;
	private static final String PAGE = "PAGE";
	private static final String QUERY = "QUERY";
	private static final String FEATURED_POSITION = "FEATURED_POSITION";
	private static final String IMAGE_CACHE = "IMAGE_CACHE";
	private static final String FEATURED_ARTICLES = "FEATURED_ARTICLES";
	private static final String HEADLINES_ARTICLES = "HEADLINES_ARTICLES";
	private static final String DATA_LOADED = "DATA_LOADED";
	private static final String TITLE = "TITLE";
	private String title;
	private View featuredContainer;
	private List<Article> featuredArticles = new ArrayList<Article>();
	private List<Article> headlinesArticles = new ArrayList<Article>();
	private ViewPager pager;
	private CirclePageIndicator indicator;
	private View indicatorBg;
	/**
	 * Next page to request, starting at 1; the background call advances it as it passes it to
	 * browse, so it moves on even if browse throws.
	 */
	private int page = 1;
	private ArticlesResponse response;
	/**
	 * Becomes true after the first successful load and is saved in the bundle, so a later onStart
	 * redraws the kept lists instead of fetching again.
	 */
	private boolean dataLoaded = false;
	private Button moreButton;
	private View emptyView;
	private ListView headlinesListView;
	private String query;
	private HeadlinesAdapter headlinesAdapter;
	private PagerAdapter featuredAdapter;
	/**
	 * Static, so one cache is shared by every instance of this fragment; clear, onLowMemory and
	 * onDestroy in any instance empty it for all of them.
	 */
	private static IImageCache imageCache = new HardSoftImageCache();
	private static ImageDownloader imageDownloader = new ImageDownloader(
			new ThreadSafeApacheResourceLoader(AuthStrategyFactory.get()
					.build()));
	/**
	 * Combines the shared downloader with the shared cache; both per-instance loaders below fetch
	 * through this single retriever.
	 */
	private static IImageRetriever imageRetriever = new CachingRetrieverWrapper(
			imageDownloader, imageCache);
	/**
	 * Each instance has its own two loaders, and onDestroy stops both; only their scale listeners,
	 * set in onCreate, differ.
	 */
	private BaseImageLoader featuredImageLoader = new ConcurrentImageLoader(
			imageRetriever, MotorsportApplication.get()
					.getImageStatefactory());
	private BaseImageLoader headlinesImageLoader = new ConcurrentImageLoader(
			imageRetriever, MotorsportApplication.get()
					.getImageStatefactory());
	/**
	 * Boxed so that null can mean "not read yet"; getScreenWidth fills it on first use.
	 */
	private Integer screenWidth;
	/**
	 * The two featured image sizes. getFeaturedImageSizeName picks s1 when the screen is at least
	 * 600 px wide and s2 otherwise.
	 */
	private ImageSizeNameParams s1 = new ImageSizeNameParams("s1", 600, 400);
	private ImageSizeNameParams s2 = new ImageSizeNameParams("s2", 413, 275);
	/**
	 * Captured in onDetach and handed out by getSavedState.
	 */
	private Fragment.SavedState savedState;
	private LayoutInflater inflater;

	@Override
	public void onDetach() {
		super.onDetach();
		// Snapshots this fragment's state through the fragment manager while it is still attached,
		// so getSavedState can return it later.
		savedState = getFragmentManager().saveFragmentInstanceState(this);
	}	
	
	@Override
	public SavedState getSavedState() {
		return savedState;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new MainMenuHelper((IDialogedActivity) getActivity());
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			// The lists were stored as ArrayLists by onSaveInstanceState, so these casts match
			// what was put in the bundle.
			featuredArticles = (List<Article>) savedInstanceState
					.getSerializable(FEATURED_ARTICLES);
			headlinesArticles = (List<Article>) savedInstanceState
					.getSerializable(HEADLINES_ARTICLES);
			query = savedInstanceState.getString(QUERY);
			page = savedInstanceState.getInt(PAGE);
			dataLoaded = savedInstanceState.getBoolean(DATA_LOADED);
			title = savedInstanceState.getString(TITLE);
			// The static cache reads back the entries it saved under the IMAGE_CACHE key.
			imageCache.restoreState(IMAGE_CACHE, savedInstanceState);
		}
		// Featured and headline loaders get different scale types: the second argument is CENTER
		// here against CENTER_INSIDE below, and the third is FIT_XY against CENTER_CROP.
		featuredImageLoader
				.setStateListener(new ImageScaleStateListener(
						ScaleType.CENTER_INSIDE, ScaleType.CENTER,
						ScaleType.FIT_XY, ScaleType.CENTER_INSIDE));
		headlinesImageLoader
				.setStateListener(new ImageScaleStateListener(
						ScaleType.CENTER_INSIDE, ScaleType.CENTER_INSIDE,
						ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		helper.createOptionsMenu(menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		helper.prepareOptionsMenu(menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainMenuHelper.handleOnActivityResult(getActivity(), requestCode,
				resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.news, container, false);
		// Kept so the featured PagerAdapter can inflate its pages later; bindControls must run
		// before initControls, because initControls uses the bound views.
		this.inflater = inflater;
		bindControls(result);
		initControls();
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(FEATURED_ARTICLES, (Serializable) featuredArticles);
		outState.putSerializable(HEADLINES_ARTICLES, (Serializable) headlinesArticles);

		outState.putInt(PAGE, page);
		outState.putBoolean(DATA_LOADED, dataLoaded);
		outState.putInt(FEATURED_POSITION, pager.getCurrentItem());
		outState.putString(TITLE, title);
		imageCache.saveState(IMAGE_CACHE, outState);
		// Stored only when set; on restore getString returns null for the missing key, which
		// leaves query null.
		if (query != null) {
			outState.putString(QUERY, query);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// true keeps a title restored from the bundle instead of rebuilding it.
		showTitle(true);
		if (!dataLoaded) {
			reset();
			loadDataPage(false);
		} else {
			// The lists already hold data, so only the views are resized and shown again and the
			// indicator is moved to the pager's current page.
			onShowFeatured(false);
			indicator.onPageSelected(pager.getCurrentItem());
			onShowHeadlines();
			adjustHeadlinesHeight();
		}
	}

	private void showTitle(boolean allowUseExisting) {
		// With a query such as "rally" the title becomes the search-results string plus " rally";
		// otherwise it is the series title. search passes false to force a rebuild.
		if (title == null || !allowUseExisting) {
			title = query != null ? getString(R.string.searchResults) + " "
					+ query : MotorsportApplication.get().getSeriesTitle();
		}
		getSherlockActivity().getSupportActionBar().setTitle(title);
	}

	/**
	 * Runs at once: with doScroll it moves the scroller to the top, then it always turns scrolling
	 * back on.
	 */
	private void delayedEnableScrolling(final boolean doScroll) {
		if (doScroll) {
			scroller.scrollTo(0, 0);
			scroller.fullScroll(View.FOCUS_UP);
		}

		scroller.setScrollingEnabled(true);
	}

	public void setFeaturedHeight(int height) {
		// Guarded because this is reached from posted callbacks that may run after the fragment
		// has left its activity.
		if (!isDetached() && isAdded()) {
			featuredContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, height));
			featuredContainer.requestLayout();
		}
	}

	public int getPhotoHeight() {
		// Height follows the chosen size's aspect ratio. At 720 px wide s1 applies, 720 / 1.5 =
		// 480; at 480 px wide s2 applies, 480 / (413 / 275) ≈ 319.6, truncated to 319.
		return (int) (((float) getScreenWidth() / getFeaturedImageSizeName()
				.getRatio()));
	}

	private void loadDataPage(final boolean doScroll) {
		emptyView.setVisibility(View.GONE);
		ServiceHelper.execute((IDialogedActivity) getActivity(),
				new ServiceHelper.IServiceExecutor() {
					@Override
					public void execute() {
						// Runs inside ServiceHelper's executor; the result goes to the response
						// field, which the success callback reads.
						response = MotorsportApplication
								.get()
								.getArticleService()
								.browse(MotorsportApplication.get().getSeriesParam(),
										page++,
										MotorsportApplication.get().getString(R.string.lang),
										null, null, null, null, query);

					}
				}, new ServiceHelper.IExecuteCallback() {

					@Override
					public void onSuccess() {
						// new Handler() binds to the looper of the thread running onSuccess. The
						// isAdded check drops the update if the fragment went away before the post
						// ran.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								if (isAdded() && !isDetached()) {
									// Featured articles are replaced with the latest page's set.
									featuredArticles.clear();									
									featuredArticles.addAll(response.getFeatured());
									
									boolean newHeadlines = false;
									for (Article eachArticle : response.getHeadlines()) {
										// Duplicates are detected with Article.equals. If page 2
										// returns ten headlines that are all already present,
										// nothing is added and the "no news" toast appears.
										if (!headlinesArticles.contains(eachArticle)) {
											newHeadlines = true;
											headlinesArticles.add(eachArticle);
										}										
									}
									if (!newHeadlines) {
										Toast.makeText(getActivity(), R.string.NewsFragment_noNews, Toast.LENGTH_LONG).show();
									}
									dataLoaded = true;
									// Clearing and setting the adapter again makes the pager drop
									// and rebuild its pages; notifyDataSetChanged alone leaves
									// existing pages in place under the default PagerAdapter item
									// positions.
									pager.setAdapter(null);
									pager.setAdapter(featuredAdapter);
									featuredAdapter.notifyDataSetChanged();
									onShowFeatured(doScroll);
									onShowHeadlines();
									
									headlinesAdapter.notifyDataSetChanged();
									// Must follow notifyDataSetChanged so the height is computed
									// from the new row count.
									adjustHeadlinesHeight();
									headlinesListView.invalidate();
								}
							}							
						});
					}

					@Override
					public void onException(Exception e) {
					}
				});
	}

	private void onShowHeadlines() {
		// The list and the More button show only when there is at least one headline; the empty
		// view shows only when there is none.
		headlinesListView.setVisibility(headlinesArticles.size() > 0 ? View.VISIBLE
				: View.GONE);
		moreButton
				.setVisibility(headlinesArticles.size() > 0 ? View.VISIBLE
						: View.GONE);
		emptyView
				.setVisibility(headlinesArticles.size() <= 0 ? View.VISIBLE
						: View.GONE);
	}

	private void onShowFeatured(boolean doScroll) {
		indicatorBg.setVisibility(featuredArticles.size() > 0 ? View.VISIBLE
				: View.GONE);
		// With featured articles the container gets photo height plus indicator height and the
		// indicator returns to page 0; with none it collapses to 0.
		if (featuredArticles.size() > 0) {
			indicator.onPageSelected(0);
			setFeaturedHeight(getPhotoHeight() + getIndicatorHeight());
		} else {
			setFeaturedHeight(0);
		}

		delayedEnableScrolling(doScroll);
	}

	private int getIndicatorHeight() {
		return (int) getResources().getDimension(
				R.dimen.FeaturesArticlesFragment_indicatorHeight);
	}

	/**
	 * Sizes the list to hold all its rows at the fixed item height, so the list is laid out in
	 * full inside the outer scroll view. Scrolling is locked while this happens and turned back on
	 * 100 ms later.
	 */
	private void adjustHeadlinesHeight() {
		if (!isDetached() && isAdded()) {
			scroller.setScrollingEnabled(false);

			float itemHeight = getActivity().getResources().getDimension(
					R.dimen.HeadlineArticle_height);
			ListViewHelper.setListViewHeightBasedOnChildren(headlinesListView,
					itemHeight);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scroller.setScrollingEnabled(true);
				}
			}, 100);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		imageCache.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		headlinesImageLoader.stop();
		featuredImageLoader.stop();
		imageCache.clear();
	}

	private int getScreenWidth() {
		// Read once per instance and reused after that.
		if (screenWidth == null) {
			screenWidth = DeviceHelper.getScreenWidth();
		}
		return screenWidth;
	}

	private ImageSizeNameParams getFeaturedImageSizeName() {
		return getScreenWidth() >= s1.getWidth() ? s1 : s2;
	}

	private static class ImageSizeNameParams {
		private String name;
		private int width;
		private int height;

		public int getHeight() {
			return height;
		}

		public String getName() {
			return name;
		}

		public int getWidth() {
			return width;
		}

		public ImageSizeNameParams(String name, int width, int height) {
			super();
			this.name = name;
			this.width = width;
			this.height = height;
		}

		/**
		 * Width over height, e.g. s1 gives 600 / 400 = 1.5.
		 */
		public float getRatio() {
			return (float) width / (float) height;
		}
	}

	private void bindControls(View view) {
		scroller = (LockableScrollView) view.findViewById(R.id.News_scroller);
		bindFeaturedArticlesControls(view);
		bindHeadlinesArticlesControls(view);
	}

	private void bindHeadlinesArticlesControls(View view) {
		headlinesListView = (ListView) view
				.findViewById(R.id.HeadLineArticlesFragment_list);
		moreButton = (Button) view
				.findViewById(R.id.HeadLineArticlesFragment_moreButton);
		emptyView = view.findViewById(R.id.empty_view);
	}

	private void bindFeaturedArticlesControls(View view) {
		featuredContainer = view.findViewById(R.id.News_featuredContainer);
		pager = (ViewPager) view
				.findViewById(R.id.FeaturedArticlesFragment_pager);
		indicator = (CirclePageIndicator) view
				.findViewById(R.id.FeaturedArticlesFragment_indicator);
		indicatorBg = view
				.findViewById(R.id.FeaturesArticlesFragment_indicatorBg);
	}

	private void initControls() {
		initFeatured();
		initHeadlines();
	}

	private void initHeadlines() {
		headlinesAdapter = new HeadlinesAdapter(getActivity(),
				headlinesArticles);
		headlinesListView.setAdapter(headlinesAdapter);
		headlinesListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						Article article = headlinesAdapter
								.getItem(position);
						NewsDetailsActivity.run(getActivity(),
								article);
					}
				});
		// Touching the list re-enables scrolling of the outer scroller
		headlinesListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					if (!scroller.isScrollable()) {
						scroller.setScrollingEnabled(true);
					}
					break;
				}
				return false;
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadDataPage(false);
			}
		});
	}

	private OnClickListener imageClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the featured article on the pager's current page.
			if (pager.getCurrentItem() >= 0) {
				Article article = NewsFragment.this
						.featuredArticles.get(pager.getCurrentItem());
				NewsDetailsActivity.run(getActivity(),
						article);
			}
		}
	};

	private void initFeatured() {

		featuredAdapter = new PagerAdapter() {

			@Override
			public Object instantiateItem(View collection, final int position) {
				final Article featuredArticle = featuredArticles
						.get(position);
				
				View view = NewsFragment.this.inflater.inflate(R.layout.featured_article, null);
				view.setTag(new Integer(position));
				final ImageView image = (ImageView) view
						.findViewById(R.id.FeaturedArticlesFragment_image);
				image.setOnClickListener(imageClickHandler);
				// Lock the outer scroller while the image is being swiped
				image.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						// Locks the outer scroller on DOWN and MOVE and unlocks it on UP.
						// Returning false lets the pager and the click handler still receive the
						// event.
						switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_UP:
							NewsFragment.this.scroller.setScrollingEnabled(true);
							break;
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							if (NewsFragment.this.scroller.isScrollable()) {
								NewsFragment.this.scroller
										.setScrollingEnabled(false);
							}
							break;
						}
						return false;
					}
				});
				
				// The image URL is built from the article's main photo and the size name chosen by
				// screen width.
				featuredImageLoader
							.load(ImageSizeHelper.getImageUrl(
									featuredArticle.getMain_photo(),
									getFeaturedImageSizeName().getName()),
									image);

				((TextView) view
						.findViewById(R.id.FeaturedArticlesFragment_title))
						.setText(featuredArticle.getTitle());

				((ViewPager) collection).addView(view, 0);
	
				return view;
			}

			@Override
			public void destroyItem(View collection, int position, Object view) {
				((ViewPager) collection).removeView((View) view);
			}

			@Override
			public int getCount() {
				return NewsFragment.this.featuredArticles.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are the views themselves, since instantiateItem returns the inflated view.
				return view == object;
			}
		};

		pager.setAdapter(featuredAdapter);
		indicator.setViewPager(pager);
		// This listener takes the pager's single listener slot, so each callback is passed on to
		// the indicator by hand.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				indicator.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}

			@Override
			public void onPageSelected(final int position) {
				// Only a page that is currently a child of the pager is checked, and the indicator
				// is updated only when one is found.
				View view = getViewForPosition(position);
				if (view != null) {
					final Article featuredArticle = featuredArticles.get(position);
					final ImageView image = (ImageView) view.findViewById(R.id.FeaturedArticlesFragment_image);
					try {
						// Reload the image if its bitmap is missing
						if (image.getDrawable() == null || !(image.getDrawable() instanceof BitmapDrawable) || 
								((BitmapDrawable) image.getDrawable()).getBitmap() == null) {
							
							image.setImageBitmap(null);
							
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									NewsFragment.this.featuredImageLoader
									.load(ImageSizeHelper.getImageUrl(
											featuredArticle.getMain_photo(),
											getFeaturedImageSizeName().getName()),
											image);
								}
							});			
						}
					} catch (Exception e) {
					}
					indicator.onPageSelected(position);
				}
			}

			private View getViewForPosition(int position) {
				// The tag is a boxed Integer and position is autoboxed for equals. view is reset
				// after each miss, so null is returned when no child matches.
				View view = null;
				for (int i = 0; i < pager.getChildCount(); i++) {
					view = pager.getChildAt(i);
					if (view.getTag() != null
							&& view.getTag().equals(position)) {
						break;						
					}
					view = null;
				}
				return view;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				indicator.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public void search(String query) {
		this.query = query;
		showTitle(false);
		reset();
		this.loadDataPage(true);
	}

	@Override
	public void clear() {
		// Empties the cache shared by all instances and drops the pager's page views and the
		// list's rows.
		imageCache.clear();
		pager.removeAllViews();
		// A list view refuses removeAllViews; its rows are built again at its next layout.
		headlinesListView.removeAllViewsInLayout();
		System.gc();
	}

	private void reset() {
		// Lists are cleared in place: the headlines ArrayAdapter wraps this same list object and
		// the pager adapter reads the field, so both see the empty lists once notified.
		page = 1;
		featuredArticles.clear();
		headlinesArticles.clear();
		featuredAdapter.notifyDataSetChanged();
		headlinesAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds each headline row with a holder stored in the view tag, so a reused row skips its
	 * view lookups. Resource 0 is passed because getView inflates the row layout itself.
	 */
	private class HeadlinesAdapter extends ArrayAdapter<Article> {
		private StringFormatHelper formatHelper = new StringFormatHelper();
		private LayoutInflater inflater;

		public HeadlinesAdapter(Context context, List<Article> objects) {
			super(context, 0, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.headline_article, null);
				HeadlinesHolder holder = new HeadlinesHolder(convertView);
				convertView.setTag(holder);
			}

			Article item = getItem(position);
			HeadlinesHolder holder = (HeadlinesHolder) convertView.getTag();

			// The image is hidden for articles without a main photo and loaded at the headline
			// size otherwise.
			holder.getImage().setVisibility(
					item.getMain_photo() != null ? View.VISIBLE : View.GONE);
			if (item.getMain_photo() != null) {
				headlinesImageLoader
						.load(ImageSizeHelper.getImageUrl(
								item.getMain_photo(),
								HEADLINES_IMAGE_SIZE_NAME),
								holder.getImage());
			}
			holder.getTitle().setText(item.getTitle());
			holder.getPreview().setText(item.getPreview());
			holder.getDate().setText(
					formatHelper.formatDateUsingLocale(item.getDt_published()));
			return convertView;
		}
	}

	/**
	 * Holds a row's four child views, found once when the row is inflated.
	 */
	private static class HeadlinesHolder {
		private ImageView image;
		private TextView title;
		private TextView preview;
		private TextView date;

		public HeadlinesHolder(View view) {
			image = (ImageView) view
					.findViewById(R.id.HeadlineArticle_image);
			title = (TextView) view
					.findViewById(R.id.HeadlineArticle_title);
			preview = (TextView) view
					.findViewById(R.id.HeadlineArticle_preview);
			date = (TextView) view
					.findViewById(R.id.HeadlineArticle_date);
		}

		public TextView getDate() {
			return date;
		}

		public ImageView getImage() {
			return image;
		}

		public TextView getPreview() {
			return preview;
		}

		public TextView getTitle() {
			return title;
		}

	}
}
