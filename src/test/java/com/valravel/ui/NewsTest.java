/*
 * Exercises the News tab against the server's articles. It covers the featured pager and the
 * headline list, and paging with More until the server has nothing left. It also covers clearing,
 * searching from the action bar, and opening an article from either list into the details screen
 * with its body, picture and share link. A last test opens About from the menu and follows its
 * terms link. Waits go through await, so background loads end before the assertions run.
 */
package com.valravel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Article;
import com.valravel.dto.ArticleDetails;
import com.valravel.stub.AppLauncher;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestBase {
	/**
	 * Polls until the list holds exactly count rows and returns it; a count never reached makes
	 * await fail after its timeout.
	 */
	private static ListView headlines(MainActivity main, int count) {
		ListView list = (ListView) main.findViewById(R.id.HeadLineArticlesFragment_list);
		await(() -> list.getCount() == count);
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits for the picture in the view and gives its width. */
	private static int pictureWidth(ImageView image) {
		// Null keeps await polling until a bitmap is set; a drawable that is not a BitmapDrawable
		// counts as not loaded.
		return await(() -> {
			Drawable d = image.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : null;
		});
	}

	@Test
	public void featuredAndHeadlinesPageByPage() throws Exception {
		MainActivity main = main();
		// The first page holds 10 headlines.
		ListView list = headlines(main, 10);
		assertEquals(6, ((ViewPager) main.findViewById(R.id.FeaturedArticlesFragment_pager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.FeaturesArticlesFragment_indicatorBg).getVisibility());
		View row = list.getChildAt(0);
		assertEquals("Verstappen wins a wet Monaco Grand Prix", text(row, R.id.HeadlineArticle_title));
		assertEquals("Rain, two safety cars and a last-lap duel in the principality.", text(row, R.id.HeadlineArticle_preview));
		assertEquals("Jun 30, 2024", text(row, R.id.HeadlineArticle_date));
		assertEquals(200, pictureWidth((ImageView) row.findViewById(R.id.HeadlineArticle_image)));

		View more = main.findViewById(R.id.HeadLineArticlesFragment_moreButton);
		more.performClick();
		// Pages add 10, 10, then 5, so the third More finds nothing more and toasts instead of
		// growing the list past 25.
		headlines(main, 20);
		more.performClick();
		headlines(main, 25);
		more.performClick();
		await(() -> "No news".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, list.getCount());
	}

	@Test
	public void clearEmptiesTheShownContent() throws Exception {
		MainActivity main = main();
		ListView list = headlines(main, 10);
		((NewsFragment) content(main)).clear();
		assertEquals(0, list.getChildCount());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.FeaturedArticlesFragment_pager)).getChildCount());
	}

	@Test
	public void searchFromTheActionBar() throws Exception {
		MainActivity main = main();
		headlines(main, 10);
		// The Search item's action view is the search box itself.
		EditText box = (EditText) item(menu(main), "Search").getActionView();
		box.setText("race");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The query narrows the list to 3 rows, each checked to contain the word in its title or
		// preview, ignoring case.
		ListView list = headlines(main, 3);
		assertEquals("Results for race", main.getSupportActionBar().getTitle());
		for (int i = 0; i < list.getCount(); i++) {
			Article article = (Article) list.getItemAtPosition(i);
			assertTrue((article.getTitle() + article.getPreview()).toLowerCase().contains("race"));
		}
		box.setText("no such words");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A query without matches hides the list and shows the empty view in its place.
		await(() -> main.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void headlineAndFeaturedOpenTheArticle() throws Exception {
		MainActivity main = main();
		ListView list = headlines(main, 10);
		// Clicking the third row starts the details screen with that row's Article as the ARTICLE
		// extra.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent intent = AppLauncher.awaitStarted(5000);
		assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(list.getItemAtPosition(2), intent.getSerializableExtra("ARTICLE"));

		ViewPager pager = (ViewPager) main.findViewById(R.id.FeaturedArticlesFragment_pager);
		// Featured pages are tagged by position; page 0's image opens the article with id 1.
		pager.findViewWithTag(0).findViewById(R.id.FeaturedArticlesFragment_image).performClick();
		intent = AppLauncher.awaitStarted(5000);
		Article featured = (Article) intent.getSerializableExtra("ARTICLE");
		assertEquals(Integer.valueOf(1), featured.getArticle_id());

		NewsDetailsActivity details = (NewsDetailsActivity) AppLauncher.start(intent);
		TextView title = (TextView) details.findViewById(R.id.NewsDetails_title);
		await(() -> title.getText().length() > 0);
		// The expected title and body come from the app's own article service, so they follow
		// whatever the server returns for id 1.
		ArticleDetails served = MotorsportApplication.get().getArticleService().detail(1, "en").getArticle();
		assertEquals(served.getTitle(), title.getText().toString());
		assertEquals("Jun 30, 2024", text(details.getWindow().getDecorView(), R.id.NewsDetails_date));
		// The body is loaded into the WebView as data with a base URL, read back through its
		// shadow.
		assertEquals(served.getBody(), shadowOf((WebView) details.findViewById(R.id.NewsDetails_text)).getLastLoadDataWithBaseURL().data);
		assertEquals(600, pictureWidth((ImageView) details.findViewById(R.id.NewsDetails_image)));

		// Building the menu sets up the share action, which fills the chooser model read below.
		menu(details);
		// The chooser model is reached by reflection with setAccessible; get for share_history.xml
		// and then getIntent yield the intent the share button will send.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class), getIntent = model.getMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(get.invoke(null, details, "share_history.xml"));
		assertEquals("http://www.share-site.example/formula-1/news/verstappen-wins-a-wet-monaco-grand-prix?lang=en",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsVersionAndOpensTerms() throws Exception {
		MainActivity main = main();
		AboutActivity about = (AboutActivity) AppLauncher.start(tap(main, "About"));
		assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.About_version));
		// Terms start a VIEW intent for a browser rather than an in-app screen.
		about.findViewById(R.id.About_terms).performClick();
		Intent browser = AppLauncher.awaitStarted(5000);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.racingsite.example/info/member-agreement", browser.getDataString());
	}
}
