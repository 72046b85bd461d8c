/*
 * Shows one news article. The Article arrives as an intent extra through run. On start, any
 * missing ArticleDetails and main-photo bitmap are fetched through ServiceHelper, and its success
 * callback calls showData to fill the views. The article and its details are kept across
 * recreation in the saved bundle; the bitmap is not, so it is downloaded again. Links tapped in
 * the article body are handed to an outside browser, and the share menu sends a plain-text link to
 * the article.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.Article;
import com.valravel.dto.ArticleDetails;
import com.valravel.ui.tools.DeviceHelper;
import com.valravel.ui.tools.ImageSizeHelper;
import com.valravel.ui.tools.IntentHelper;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.tools.ShareHelper;
import com.valravel.ui.tools.StringFormatHelper;
import com.elrevo.lib.images.RetrieveException;
import com.elrevo.lib.images.retrieve.ImageDownloader;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;

public class NewsDetailsActivity extends MotorsportActivity
{
	private static final String ARTICLE = "ARTICLE";
	private static final String ARTICLE_DETAILS = "ARTICLE_DETAILS";
	private static final String IMAGE_SIZE_NAME = "s1";

	private Article article;
	private ArticleDetails articleDetails;
	private ImageView imageView;
	private TextView author;
	private TextView title;
	private TextView date;
	private WebView text;

	private StringFormatHelper formatHelper = new StringFormatHelper();
	private ImageDownloader imageDownloader = new ImageDownloader(new ThreadSafeApacheResourceLoader());
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);

		// onSaveInstanceState always writes ARTICLE_DETAILS, even when it is null, so after any
		// save both values come from the bundle; otherwise the article comes from the launching
		// intent.
		if (savedInstanceState != null && savedInstanceState.containsKey(ARTICLE_DETAILS))
		{
			article = (Article) savedInstanceState.getSerializable(ARTICLE);
			articleDetails = (ArticleDetails) savedInstanceState.getSerializable(ARTICLE_DETAILS);
		}
		else
		{
			article = (Article) getIntent().getSerializableExtra(ARTICLE);
		}

		bindControls();
		initControls();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putSerializable(ARTICLE, article);
		outState.putSerializable(ARTICLE_DETAILS, articleDetails);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A null bitmap also triggers this when the article has no main photo, so loadData runs
		// again on each start and then only shows the data.
		if (articleDetails == null || bitmap == null)
		{
			loadData();
		}
	}

	private void loadData()
	{
		ServiceHelper.execute(this, new ServiceHelper.IServiceExecutor()
		{
			@Override
			public void execute()
			{
				if (articleDetails == null)
				{
					// Fetched by article id and the language taken from the lang string resource;
					// cached details are reused.
					articleDetails = MotorsportApplication.get().getArticleService().detail(article.getArticle_id(), getString(R.string.lang)).getArticle();
				}

				// With no main photo, bitmap stays null and showData hides the image view.
				if (bitmap == null && articleDetails.getMain_photo() != null)
				{
					try
					{
						bitmap = imageDownloader.retrieve(ImageSizeHelper.getImageUrl(articleDetails.getMain_photo(), IMAGE_SIZE_NAME));
					}
					catch (RetrieveException e)
					{
						// A failed download is treated like a missing photo.
						bitmap = null;
					}
				}
			}
		}, new ServiceHelper.IExecuteCallback()
		{
			@Override
			public void onSuccess()
			{
				showData();
			}

			@Override
			public void onException(Exception e)
			{
			}
		});
	}

	private void showData()
	{
		// Set ActionBar title
		getSupportActionBar().setTitle(MotorsportApplication.get().getSeriesTitle() + ": " + getString(R.string.news));

		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			imageView.setVisibility(View.GONE);
		}

		author.setText(article.getPreview());
		title.setText(articleDetails.getTitle());
		date.setText(formatHelper.formatDateUsingLocale(articleDetails.getFrmt_dt_published()));
		// The body is loaded as HTML with no base URL.
		text.loadDataWithBaseURL(null, articleDetails.getBody(), "text/html", "utf-8", null);
	}

	private void initControls()
	{
		imageView = (ImageView) findViewById(R.id.NewsDetails_image);

		int w = DeviceHelper.getScreenWidth();
		// Keeps a 600:400 aspect ratio of the screen width; for example, a width of 1080 gives a
		// height of 720.
		int h = (int) (w / 600d * 400d);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));

		author = (TextView) findViewById(R.id.NewsDetails_author);
		title = (TextView) findViewById(R.id.NewsDetails_title);
		date = (TextView) findViewById(R.id.NewsDetails_date);

		text = (WebView) findViewById(R.id.NewsDetails_text);
		text.setWebViewClient(new WebViewExternalClient(getActivity()));
	}

	private void bindControls()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem shareMenuItem = menu.add(R.string.share);
		shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		ShareActionProvider actionProvider = new ShareActionProvider(this);
		shareMenuItem.setActionProvider(actionProvider);
		// ShareActionProvider records chosen share targets in this file.
		actionProvider.setShareHistoryFileName("share_history.xml");
		actionProvider.setShareIntent(createShareIntent());

		return true;
	}

	private Intent createShareIntent()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// The link is built from the alias of the article's first series, the article alias and
		// the language, so the article must belong to at least one series or get(0) throws.
		shareIntent.putExtra(Intent.EXTRA_TEXT, ShareHelper.buildArticleUrl(article.getSeries().get(0).getAlias(), article.getAlias(), getString(R.string.lang)));
		return shareIntent;
	}

	public static void run(Context ctx, Article article)
	{
		Intent intent = new Intent(ctx, NewsDetailsActivity.class);
		// The Article is passed as a Serializable extra and read back in onCreate under the same
		// key.
		intent.putExtra(ARTICLE, article);
		ctx.startActivity(intent);
	}

	private class WebViewClientStub extends WebViewClient
	{
		/**
		 * Returning true for every URL keeps the WebView from navigating anywhere.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return true;
		}
	}

	public static class WebViewExternalClient extends WebViewClient
	{
		private Context context;

		public WebViewExternalClient(Context context)
		{
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link opens in an outside browser; any failure to launch is ignored.
			try
			{
				IntentHelper.runBrowser(context, url);
			}
			catch (Exception e)
			{
				// Empty
			}

			// Returning true means the WebView itself never loads the clicked URL.
			return true;
		}
	}
}
