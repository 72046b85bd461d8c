/*
 * Checks two helpers without a server. The first is how ImageSizeHelper places and replaces the
 * SIZE token in image URLs, including null input. The second is how ControlsHelper's empty-field
 * check names the field in a toast, taken from the hint or from a given name.
 */
package com.valravel.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsRulesTest {
	@Test
	public void imageSizeToken() {
		assertNull(ImageSizeHelper.getImageUrl(null, "s1"));
		assertNull(ImageSizeHelper.injectImageSizeToken(null));
		String sized = "http://host/api/images/SIZE/photo-1.png";
		// SIZE is inserted just before the file name. A URL that already holds it comes back
		// unchanged, and getImageUrl then puts the size name, here s4, in its place.
		assertEquals(sized, ImageSizeHelper.injectImageSizeToken("http://host/api/images/photo-1.png"));
		assertEquals(sized, ImageSizeHelper.injectImageSizeToken(sized));
		assertEquals("http://host/api/images/s4/photo-1.png", ImageSizeHelper.getImageUrl(sized, "s4"));
	}

	@Test
	public void emptyFieldIsNamedInTheMessage() {
		Context context = RuntimeEnvironment.getApplication();
		EditText field = new EditText(context);
		field.setHint("Title");
		// With no text the check fails, and the toast names the field by its hint.
		assertFalse(ControlsHelper.isNotEmpty(context, field));
		assertEquals("Please fill in Title", ShadowToast.getTextOfLatestToast());
		field.setText("x");
		// The three-argument form takes the field name as given instead of the hint.
		assertTrue(ControlsHelper.isNotEmpty(context, field, "Title"));
	}
}
