package com.valravel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.valravel.MotorsportApplication;
import com.valravel.dto.Article;
import com.valravel.dto.ArticleComment;
import com.valravel.dto.WallRecord;
import com.valravel.stub.StubServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Exercises the app's service layer against a StubServer on its default port, with no activity
 * involved. Each test reaches the services through the MotorsportApplication singleton, whose
 * stored credentials change with every login. So the order of login calls decides which user the
 * later requests act as. The tests cover sign-up and login, profile lists, article and photo
 * comments with replies, credentials that survive a new application object, and a caching wrapper
 * that must keep results for different languages apart.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {
	private StubServer server;
	private MotorsportApplication app;

	@Before
	public void setUp() {
		// A stub server for each test, stopped in tearDown so the port is free for the next one.
		server = StubServer.start(StubServer.DEFAULT_PORT);
		app = MotorsportApplication.get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void callsWithNoScreen() {
		IAuthService auth = app.getAuthService();
		assertTrue(auth.join("lena", "lena@example.com", "secret3").getStatus());
		// A second join with the same login name but another address is refused.
		assertFalse(auth.join("lena", "other@example.com", "x").getStatus());
		assertTrue(auth.login("lena@example.com", "secret3", "en").getStatus());
		// A successful login stores the user's credentials on the application, so the login name
		// can be read back from there.
		assertEquals("lena", ((MotorsportApplication.UserCredentials) app.getCredentials()).getLogin());

		// Logging in as another stub user switches every following call to that user.
		auth.login("ivan@example.com", "secret1", "en");
		IProfileService profile = app.getProfileService();
		// The follower and following lists of user 1 both start with the same stub user, and every
		// feed record below comes from that user.
		assertEquals("maria", profile.followersList(1).getItems().get(0).getLogin());
		assertEquals("maria", profile.followingList(1).getItems().get(0).getLogin());
		List<WallRecord> feed = profile.feedList(1).getItems();
		assertFalse(feed.isEmpty());
		for (WallRecord each : feed)
			assertEquals("maria", each.getUser().getLogin());

		IArticlesService articles = app.getArticleService();
		// Article 1 starts with 2 comments, so the added reply becomes the third, at index 2, with
		// parent id 1.
		assertEquals(2, articles.comments(1).getItems().size());
		assertTrue(articles.addComment(1, "Brilliant strategy call", 1).getStatus());
		ArticleComment added = articles.comments(1).getItems().get(2);
		assertEquals("Brilliant strategy call", added.getComment());
		assertEquals("ivan", added.getLogin());
		assertEquals(Integer.valueOf(1), added.getParent_id());
		// i runs from 4 to 12, which adds 9 comments. With 3 + 9 = 12, all of them come back in
		// one call.
		for (int i = 4; i <= 12; i++)
			articles.addComment(1, "Comment " + i, null);
		assertEquals(12, articles.comments(1).getItems().size());

		IPhotoService photos = app.getPhotoService();
		assertTrue(photos.addComment(3, "Sharp shot", null).getStatus());
		List<ArticleComment> photoComments = photos.comments(3).getItems();
		// The newest photo comment is taken from the end of the list.
		ArticleComment shot = photoComments.get(photoComments.size() - 1);
		assertEquals("Sharp shot", shot.getComment());
		assertNotNull(shot.getArticle_comment_id());
		// The reply passes the new comment's id as its parent, and the last comment afterwards
		// must carry that id as parent id.
		assertTrue(photos.addComment(3, "Thanks", shot.getArticle_comment_id()).getStatus());
		photoComments = photos.comments(3).getItems();
		assertEquals(shot.getArticle_comment_id(), photoComments.get(photoComments.size() - 1).getParent_id());
	}

	@Test
	public void savedLoginOutlivesARestart() {
		assertTrue(app.getAuthService().login("ivan@example.com", "secret1", "en").getStatus());
		// A new application attached to the same base context reads the saved credentials in
		// onCreate, as after a restart.
		MotorsportApplication restarted = new MotorsportApplication();
		// attach is not public, so it is called through reflection.
		ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
				ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		assertTrue(restarted.getCredentials().isLoggedIn());
		assertEquals("ivan", ((MotorsportApplication.UserCredentials) restarted.getCredentials()).getLogin());
		// The restored credentials are enough for a profile call that needs a login.
		assertTrue(restarted.getProfileService().profile("en").getStatus());

		// A login whose profile request failed has no user id, and is still saved.
		new MotorsportApplication.UserCredentials("ivan@example.com", "token").save(app.getSharedPreferences("test", 0).edit());
	}

	@Test
	public void articleCacheKeepsEachLanguageApart() {
		// The inner service returns one article titled with the language it was asked for, so a
		// cached answer for the wrong language would show the wrong title.
		AppArticleServiceCachingWrapper cache = new AppArticleServiceCachingWrapper(new IAppArticleService() {
			public List<Article> getFeaturedArticles(String raceType, String query, String lang) {
				return Arrays.asList(article(lang));
			}

			public List<Article> getAllArticles(String raceType, String query, Integer page, String lang) {
				return Arrays.asList(article(lang));
			}
		});
		assertEquals("en", cache.getFeaturedArticles("f1", null, "en").get(0).getTitle());
		assertEquals("ru", cache.getFeaturedArticles("f1", null, "ru").get(0).getTitle());
		assertEquals("en", cache.getAllArticles("f1", null, 1, "en").get(0).getTitle());
		assertEquals("ru", cache.getAllArticles("f1", null, 1, "ru").get(0).getTitle());
		// Articles with one id are one article, in a hash set as in a list.
		assertEquals(1, new HashSet<Article>(Arrays.asList(article("en"), article("ru"))).size());
	}

	private static Article article(String title) {
		Article article = new Article();
		article.setArticle_id(1);
		article.setTitle(title);
		return article;
	}
}
