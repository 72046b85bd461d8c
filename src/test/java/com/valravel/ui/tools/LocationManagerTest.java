/*
 * Tests of the app's LocationManager against Robolectric's shadow of the system location service.
 * bind registers two update listeners, one for each of the gpsThread and wifiThread threads, which
 * the tests wait for. The first fix is passed to the callback and unbinds the manager, removing
 * both listeners. unbind removes them too, so a later fix is not delivered, and it ends both
 * provider threads, which the second test reads from private fields by reflection.
 */
package com.valravel.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;

import com.valravel.stub.AppLauncher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
	@Test
	public void deliversLocationToBoundListenerAndStopsAfterUnbind() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowLocationManager system = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		LocationManager manager = new LocationManager();
		List<Location> received = new ArrayList<Location>();
		manager.bind(received::add);
		// Registration happens on the provider threads, so the test waits for both listeners.
		AppLauncher.await(() -> system.getLocationUpdateListeners().size() == 2, 10000);
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.6);
		system.simulateLocation(fix);
		AppLauncher.await(() -> received.size() == 1, 10000);
		// A delta of 0 requires the exact latitude that was sent.
		assertEquals(45.6, received.get(0).getLatitude(), 0);
		// the first fix unbinds it
		assertFalse(manager.isBound());
		assertEquals(0, system.getLocationUpdateListeners().size());

		manager.bind(received::add);
		AppLauncher.await(() -> system.getLocationUpdateListeners().size() == 2, 10000);
		manager.unbind();
		system.simulateLocation(fix);
		AppLauncher.pump(200);
		// The fix sent after unbind is not delivered: the list still holds only the first fix.
		assertEquals(1, received.size());
		assertEquals(0, system.getLocationUpdateListeners().size());
	}

	@Test
	public void unbindEndsTheProviderThreads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowLocationManager system = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		LocationManager manager = new LocationManager();
		manager.bind(location -> { });
		AppLauncher.await(() -> system.getLocationUpdateListeners().size() == 2, 10000);
		manager.unbind();
		for (String name : new String[] { "gpsThread", "wifiThread" }) {
			Field field = LocationManager.class.getDeclaredField(name);
			field.setAccessible(true);
			Thread thread = (Thread) field.get(manager);
			// Each thread gets up to 5 s to end after unbind and must no longer be alive.
			thread.join(5000);
			assertFalse(name, thread.isAlive());
		}
	}
}
