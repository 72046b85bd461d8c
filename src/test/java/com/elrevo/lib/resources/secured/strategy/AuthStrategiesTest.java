package com.elrevo.lib.resources.secured.strategy;

import static com.elrevo.lib.resources.Recorder.read;
import static org.junit.Assert.assertEquals;

import com.elrevo.lib.resources.Recorder;
import com.elrevo.lib.resources.ThreadSafeApacheResourceLoader;
import com.elrevo.lib.resources.secured.UrlParamAuthStrategy;
import com.elrevo.lib.resources.secured.credentials.UsernamePasswordCredentials;
import com.elrevo.lib.resources.secured.strategy.encoding.AndroidBase64EncoderAdapter;
import com.elrevo.lib.resources.secured.strategy.encoding.IBase64Encoder;
import com.elrevo.lib.resources.secured.strategy.encoding.Java16Base64EncoderAdapter;

import java.util.Base64;
import java.util.List;

import org.apache.http.impl.client.BasicCookieStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks how authentication strategies shape each outgoing request of
 * ThreadSafeApacheResourceLoader, alone and combined in an AuthStrategyListWrapper. The list is
 * filled after the loader is built, and later changes such as a new token show up on the next
 * request. The first test covers cookies stored and sent back, a URL parameter taken from a
 * supplier and percent-encoded, a fixed header and Basic authorization. The other tests compare
 * the two Base64 adapters with java.util.Base64, including where the older encoder breaks lines.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthStrategiesTest {
	private Recorder recorder;

	@Before
	public void setUp() throws Exception {
		recorder = new Recorder();
	}

	@After
	public void tearDown() {
		recorder.stop();
	}

	/**
	 * Wraps the user and password in UsernamePasswordCredentials for a Basic strategy that uses
	 * the given encoder.
	 */
	private static IAuthStrategy basic(String user, String password, IBase64Encoder encoder) {
		return new BasicHttpAuthStrategy(new UsernamePasswordCredentials(user, password), encoder);
	}

	@Test
	public void listOfStrategiesShapesEveryRequest() throws Exception {
		BasicCookieStore cookies = new BasicCookieStore();
		// A one-element array, so the supplier lambda can read a value the test changes between
		// requests.
		String[] token = { "t1" };
		AuthStrategyListWrapper wrapper = new AuthStrategyListWrapper();
		ThreadSafeApacheResourceLoader loader = new ThreadSafeApacheResourceLoader(wrapper);
		// added after the loader is made, as MotorsportApplication does
		List<IAuthStrategy> list = wrapper.getList();
		list.add(new CookieAuthStrategy(cookies));
		list.add(new UrlParamAuthStrategy("PHPSESSID", () -> token[0]));
		list.add(new AddHeaderStrategy("X-App", "valravel"));
		list.add(basic("user", "pass", new Java16Base64EncoderAdapter()));
		// The first answer sets a cookie. The cookie strategy stores it in the shared store and
		// sends it back as the Cookie header on the next request.
		recorder.answerHeaders.add("Set-Cookie", "sid=abc; Path=/");
		read(loader.load(recorder.url("/a")));
		assertEquals("/a?PHPSESSID=t1", recorder.last().uri);
		assertEquals("abc", cookies.getCookies().get(0).getValue());
		token[0] = "t2";
		read(loader.load(recorder.url("/b?x=1")));
		Recorder.Request request = recorder.last();
		// After an existing query the parameter is appended with &, and its value is read anew
		// from the supplier.
		assertEquals("/b?x=1&PHPSESSID=t2", request.uri);
		assertEquals("sid=abc", request.headers.getFirst("Cookie"));
		assertEquals("valravel", request.headers.getFirst("X-App"));
		assertEquals("Basic dXNlcjpwYXNz", request.headers.getFirst("Authorization"));
		// a token with reserved characters goes encoded
		token[0] = "a+b c&d=";
		read(loader.load(recorder.url("/c")));
		// Plus, space, ampersand and equals become %2B, %20, %26 and %3D. Space is %20 here, not
		// the + of form encoding.
		assertEquals("/c?PHPSESSID=a%2Bb%20c%26d%3D", recorder.last().uri);
	}

	@Test
	public void basicAuthWithAndroidEncoderReplacesEarlierHeader() throws Exception {
		AuthStrategyListWrapper wrapper = new AuthStrategyListWrapper();
		// Of the two Basic strategies only the later one's header reaches the server, so a
		// strategy replaces an Authorization header instead of adding a second one.
		wrapper.getList().add(basic("user", "pass", new Java16Base64EncoderAdapter()));
		wrapper.getList().add(basic("ann", "secret", new AndroidBase64EncoderAdapter()));
		read(new ThreadSafeApacheResourceLoader(wrapper).load(recorder.url("/")));
		List<String> headers = recorder.last().headers.get("Authorization");
		assertEquals(List.of("Basic YW5uOnNlY3JldA=="), headers);
		// a pair longer than 57 bytes stays on one line
		String pair = "someone@example.com:" + "p".repeat(50);
		// The pair is 20 + 50 = 70 bytes. Matching the unbroken java.util.Base64 output shows that
		// no line break is inserted.
		assertEquals(Base64.getEncoder().encodeToString(pair.getBytes()), new AndroidBase64EncoderAdapter().encode(pair));
	}

	@Test
	public void java16EncoderWritesTheOldEncodersLines() {
		String separator = System.lineSeparator();
		Java16Base64EncoderAdapter encoder = new Java16Base64EncoderAdapter();
		String text = "x".repeat(100);
		String all = Base64.getEncoder().encodeToString(text.getBytes());
		// 100 bytes encode to 136 characters. The first 57 input bytes fill the 76 characters of
		// one line, so a single separator follows character 76 and none comes at the end.
		assertEquals(all.substring(0, 76) + separator + all.substring(76), encoder.encode(text));
		// a last line of a full 57 bytes ends with a separator too
		String full = "y".repeat(57);
		// 57 bytes encode to exactly 76 characters, one full line.
		assertEquals(Base64.getEncoder().encodeToString(full.getBytes()) + separator, encoder.encode(full));
	}
}
