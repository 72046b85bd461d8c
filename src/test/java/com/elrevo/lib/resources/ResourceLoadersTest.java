package com.elrevo.lib.resources;

import static com.elrevo.lib.resources.Recorder.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrevo.lib.resources.secured.strategy.AddHeaderStrategy;
import com.elrevo.lib.resources.secured.strategy.StubAuthStrategy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives each resource loader against a fresh Recorder in every test and checks both what it
 * returns and what reached the server. The two Apache loaders are run through every payload kind:
 * a plain GET, a URL-encoded form, raw text, a file and a stream. They are also checked for
 * rejecting a 404 with its code and for wrapping a failed connect. The remaining tests cover the
 * debug loader's kept response, the disk and URL loaders, and a wrapper that replaces the target
 * URL.
 */
public class ResourceLoadersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Recorder recorder;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, so recorded requests and answer fields never carry over.
		recorder = new Recorder();
	}

	@After
	public void tearDown() {
		recorder.stop();
	}

	/**
	 * Checks only the latest request. It demands the X-Key header, so it suits only loaders built
	 * on the AddHeaderStrategy.
	 */
	private void assertRequest(String request, String body) {
		Recorder.Request last = recorder.last();
		assertEquals(request, last.method + " " + last.uri);
		assertEquals(body, last.body);
		assertEquals("k1", last.headers.getFirst("X-Key"));
	}

	@Test
	public void apacheLoadersGetAndPostEachPayload() throws Exception {
		File file = tmp.newFile();
		Files.writeString(file.toPath(), "file body");
		AddHeaderStrategy strategy = new AddHeaderStrategy("X-Key", "k1");
		recorder.answer = "hello";
		// Both loader kinds run the same steps against one server, and each request is checked
		// right after it is made.
		for (ApacheResourceLoader loader : new ApacheResourceLoader[] { new ApacheResourceLoader(strategy),
				new ThreadSafeApacheResourceLoader(strategy) }) {
			// read drains and closes each answer before the next call.
			assertEquals("hello", read(loader.load(recorder.url("/get?a=1"))));
			assertRequest("GET /get?a=1", "");
			// The form value is sent percent-encoded as UTF-8, where the u-umlaut is the two bytes
			// C3 BC.
			read(loader.load(recorder.url("/form"), Collections.singletonMap("name", "J\u00fcrgen")));
			assertRequest("POST /form", "name=J%C3%BCrgen");
			// Raw text goes as plain UTF-8 bytes, with no form encoding.
			read(loader.load(recorder.url("/text"), "plain \u00fc"));
			assertRequest("POST /text", "plain \u00fc");
			read(loader.loadFile(recorder.url("/file"), file.getPath()));
			assertRequest("POST /file", "file body");
			read(loader.loadStream(recorder.url("/stream"), new ByteArrayInputStream("stream body".getBytes())));
			assertRequest("POST /stream", "stream body");
		}
	}

	@Test
	public void apacheLoaderTakesOnly200AndWrapsTransportFailures() throws Exception {
		ApacheResourceLoader loader = new ApacheResourceLoader(new StubAuthStrategy());
		recorder.code = 404;
		try {
			loader.load(recorder.url("/missing"));
			fail();
		} catch (ResponseCodeException e) {
			assertEquals(404, e.getCode());
		}
		// the rejected answer has freed the loader's one connection
		recorder.code = 200;
		assertEquals("{\"status\":true}", read(loader.load(recorder.url("/again"))));
		try {
			// Nothing listens at closedUrl, so the connect fails and arrives as the cause of a
			// ResourceLoadingException.
			loader.load(Recorder.closedUrl("/"));
			fail();
		} catch (ResourceLoadingException e) {
			assertTrue(e.getCause() instanceof ConnectException);
		}
	}

	@Test
	public void debugLoaderKeepsLastResponseAndLets302Through() throws Exception {
		DebugResourceLoader loader = new DebugResourceLoader(new StubAuthStrategy());
		recorder.code = 302;
		recorder.answer = "moved";
		// A 302 is handed back as content, and getResponse shows that response's status.
		assertEquals("moved", read(loader.load(recorder.url("/post"), "x")));
		assertEquals(302, loader.getResponse().getStatusLine().getStatusCode());
		recorder.code = 500;
		try {
			loader.load(recorder.url("/post"), "x");
			fail();
		} catch (ResponseCodeException e) {
			assertEquals(302, loader.getResponse().getStatusLine().getStatusCode());
		}
	}

	@Test
	public void diskUrlAndConstUrlLoaders() throws Exception {
		File file = tmp.newFile();
		Files.writeString(file.toPath(), "on disk");
		assertEquals("on disk", read(new DiskResourceLoader().load(file.getPath())));
		try {
			// A missing path fails with ResourceLoadingException, with the FileNotFoundException
			// as its cause.
			new DiskResourceLoader().load(file.getPath() + ".none");
			fail();
		} catch (ResourceLoadingException e) {
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
		recorder.answer = "by url";
		recorder.answerHeaders.set("Content-Type", "application/json");
		assertEquals("by url", read(new UrlResourceLoader().load(recorder.url("/u"))));
		assertEquals("/u", recorder.last().uri);
		// The wrapper ignores the URL given to load and sends both GET and POST to the fixed
		// /const address, while loadFile keeps the URL it is given.
		IRemoteResourceLoader constUrl = new ConstUrlResourceLoaderWrapper(recorder.url("/const"),
				new ApacheResourceLoader(new StubAuthStrategy()));
		// An .invalid host never resolves, so a request that reaches the server proves the fixed
		// URL was used.
		read(constUrl.load("http://elsewhere.invalid/"));
		assertEquals("GET /const", recorder.last().method + " " + recorder.last().uri);
		read(constUrl.load("http://elsewhere.invalid/", "x"));
		assertEquals("POST /const", recorder.last().method + " " + recorder.last().uri);
		read(constUrl.loadFile(recorder.url("/own"), file.getPath()));
		assertEquals("/own", recorder.last().uri);
	}
}
