/*
 * Drives a ReloadingPagingLoader over three fixed pages and checks what it adds and loads. An
 * executor factory records each model whose properties it loads and throws for "d". The test then
 * checks the shared model list, the number of property loads and the page number after two good
 * loads and one failing load.
 */
package com.valravel.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.widget.ArrayAdapter;

import com.valravel.ui.tools.ServiceHelper.IServiceExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReloadingPagingLoaderTest {

	/**
	 * Models already listed are dropped from the next page, only new ones get their properties
	 * loaded, and a failing property load reaches the caller with nothing added.
	 */
	@Test
	public void pagesDropListedModelsAndPassFailuresOn() {
		// Page 1 gives a and b, page 2 gives b and c, so b is the duplicate the second load must
		// drop; page 3 holds only d, whose property load fails.
		final List<List<String>> pages = Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("b", "c"),
				Arrays.asList("d"));
		final List<String> loaded = Collections.synchronizedList(new ArrayList<String>());
		ReloadingPagingLoader.ExecutorFactory<String> properties = new ReloadingPagingLoader.ExecutorFactory<String>() {
			public IServiceExecutor build(final List<String> models, final int index) {
				return new IServiceExecutor() {
					public void execute() {
						if (models.get(index).equals("d"))
							throw new IllegalStateException("no properties");
						loaded.add(models.get(index));
					}
				};
			}
		};
		// The same list backs both the adapter and the loader, so the assertions read exactly what
		// the loader added.
		List<String> models = new ArrayList<String>();
		ReloadingPagingLoader<String> loader = new ReloadingPagingLoader<String>(models,
				new ReloadingPagingLoader.ExecutorFactory[] { properties }, new ReloadingPagingLoader.ListExecutorFactory[0],
				new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, models)) {
			// Page numbers start at 1 here: page 1 maps to pages.get(0).
			public List<String> loadPage(int page) {
				return pages.get(page - 1);
			}
		};
		loader.load();
		loader.notifyLoaded();
		loader.load();
		loader.notifyLoaded();
		// After two loads: a and b from page 1, plus only c from page 2, so three property loads
		// ran and none of them for b twice.
		assertEquals(Arrays.asList("a", "b", "c"), models);
		assertEquals(3, loaded.size());
		try {
			loader.load();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("no properties", e.getMessage());
		}
		// The failing third page leaves the list at three models, yet the page counter is still
		// expected to have moved on to 3.
		assertEquals(3, models.size());
		assertEquals(3, loader.getPage());
	}
}
