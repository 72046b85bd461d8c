/*
 * Obtains a location fix by asking both the network and GPS providers for updates, each
 * registration made from its own worker thread that prepares a looper and then blocks in it. bind
 * stores the caller's listener and, only when not already bound, starts both threads. Either
 * provider's fix passes through the synchronized onLocationChanged, which calls unbind before
 * handing the fix to the listener, so both registrations are removed once a fix arrives. unbind
 * also quits the worker loopers and clears the stored coordinates. The system location service is
 * fetched lazily from the application object and cached.
 */
package com.valravel.ui.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.valravel.MotorsportApplication;

public class LocationManager {
	private static final String TAG = "LG_LOCATION";
	/**
	 * Minimum time between updates, in seconds; multiplied by 1000L at registration to give 60000
	 * ms.
	 */
	private static final int UPDATE_INTERVAL_SECONDS = 1 * 60;
	/**
	 * Minimum distance in meters the device must move before another update is sent.
	 */
	private static final int UPDATE_INTERVAL_METERS = 100;
	/**
	 * Captured when the object is constructed, so it is the constructing thread's looper; it is
	 * what requestLocationUpdates receives, so callbacks are delivered on that thread rather than
	 * on the worker thread.
	 */
	private Looper wifiLooper = Looper.myLooper();
	private Looper gpsLooper = Looper.myLooper();
	private Thread gpsThread;
	private Thread wifiThread;
	/**
	 * The worker threads' own loopers, set once each thread has prepared it; unbind quits them so
	 * that the threads end.
	 */
	private volatile Looper gpsThreadLooper;
	private volatile Looper wifiThreadLooper;
	/**
	 * Replaced on every bind call, even when already bound, so the latest caller receives the next
	 * fix.
	 */
	private Listener listener;
	private android.location.LocationManager locationManager;
	//=======================  GPS start  ===========================================
	private String[] gpsStatusText = {
			"",
			"GPS_EVENT_STARTED",
			"GPS_EVENT_STOPPED",
			"GPS_EVENT_FIRST_FIX",
			"GPS_EVENT_SATELLITE_STATUS"
	};
	//=======================  GPS end  ===========================================
	//=======================  WiFi + GPS start  ===========================================
	private Double lastLatitude;
	/**
	 * Last coordinates stored by locationHasChanged; null means none yet, and unbind resets both
	 * to null.
	 */
	private Double lastLognitude;
	//=======================  WiFi + GPS end  ===========================================
	
	private boolean isBound;

	public boolean isBound() {
		return isBound;
	}

	/**
	 * The listener must be non-null, since onLocationChanged calls it without a check.
	 */
	public void bind(Listener listener) {
		this.listener = listener;
		if (!isBound) {
			bindWifi();
			bindGps();
			isBound = true;
		}
	}

	/**
	 * Created on first use and reused afterwards; both worker threads may reach this lazily
	 * initialised field.
	 */
	protected android.location.LocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = (android.location.LocationManager)MotorsportApplication.get().getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager;
	}

	private void bindGps() {
		gpsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each worker thread gets its own looper; Looper.loop then blocks the thread until
				// unbind quits that looper. A failed registration is only logged and the thread ends.
				Looper.prepare();
				gpsThreadLooper = Looper.myLooper();
				try {
					// The long literal keeps the millisecond product in long arithmetic before it
					// is passed as the minimum time.
					getLocationManager().requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, LocationManager.UPDATE_INTERVAL_SECONDS * 1000L, LocationManager.UPDATE_INTERVAL_METERS, gpsListener, gpsLooper);
					Looper.
					loop();
				} catch (Exception e) {
					Log.e(TAG, "Failed to bind to gps Location Manager", e);
				}
			}
		});
		gpsThread.start();
	}
	
	private void bindWifi() {
		wifiThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				wifiThreadLooper = Looper.myLooper();
				try {
					// Same registration as the GPS thread but for the network provider, with the
					// same 60 s and 100 m thresholds.
					getLocationManager().requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, LocationManager.UPDATE_INTERVAL_SECONDS * 1000L, LocationManager.UPDATE_INTERVAL_METERS, wifiListener, wifiLooper);
					Looper.loop();
				} catch (Exception e) {
					Log.e(TAG, "Failed to bind to wifi Location Manager", e);
				}
			}
		});
		wifiThread.start();
	}

	/**
	 * Both providers are detached before the stored coordinates are cleared and the flag is reset,
	 * so a later bind starts fresh threads.
	 */
	public void unbind() {
		if (isBound) {
			unbindWifi();
			unbindGps();
			lastLatitude = null;
			lastLognitude = null;
			isBound = false;
		}
	}

	private void unbindWifi() {
		// Updates are removed before the thread's looper is quit, so the listener is detached first.
		getLocationManager().removeUpdates(wifiListener);
		if (wifiThreadLooper != null) wifiThreadLooper.quit();
	}
	
	private void unbindGps() {
		getLocationManager().removeUpdates(gpsListener);
		if (gpsThreadLooper != null) gpsThreadLooper.quit();
	}

	/** Called when location has changed. */
	private synchronized void onLocationChanged(Location location) {
		try {
			// Unbinding before the listener runs means the registrations are removed even if the
			// listener throws; an exception from either step is only logged.
			unbind();
			listener.onLocationChanged(location);
		} catch (Exception e) {
			Log.e(TAG, "Failed to update location on the server", e);
		}
	}

	/**
	 * True when nothing is stored yet or either coordinate differs, in which case the new pair is
	 * stored; e.g. stored (52.1, 21.0) and a fix at (52.1, 21.0) gives false and leaves the stored
	 * pair unchanged.
	 */
	private boolean locationHasChanged(Location location) {
		boolean result = this.lastLatitude == null || !this.lastLatitude.equals(location.getLatitude()) || this.lastLognitude == null || !this.lastLognitude.equals(location.getLongitude());
		if (result) {
			this.lastLatitude = location.getLatitude();
			this.lastLognitude = location.getLongitude();
		}
		return result;
	}

	/**
	 * Provider status, enable and disable events are only logged and do not affect binding.
	 */
	public synchronized void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG, "Provider changed status: " + provider + ", status: " + status);
	}

	public synchronized void onProviderEnabled(String provider) {
		Log.d(TAG, "Provider enabled: " + provider);
	}

	public synchronized void onProviderDisabled(String provider) {
		Log.d(TAG, "Provider disabled: " + provider);
	}

	/**
	 * Both listeners forward every callback to the same outer methods, so GPS and network fixes
	 * are handled identically and share the same lock.
	 */
	private LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationManager.this.onLocationChanged(location);
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LocationManager.this.onStatusChanged(provider, status, extras);
		}
		@Override
		public void onProviderEnabled(String provider) {
			LocationManager.this.onProviderEnabled(provider);
		}
		@Override
		public void onProviderDisabled(String provider) {
			LocationManager.this.onProviderDisabled(provider);
		}
	};

	private LocationListener wifiListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationManager.this.onLocationChanged(location);
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LocationManager.this.onStatusChanged(provider, status, extras);
		}
		@Override
		public void onProviderEnabled(String provider) {
			LocationManager.this.onProviderEnabled(provider);
		}
		@Override
		public void onProviderDisabled(String provider) {
			LocationManager.this.onProviderDisabled(provider);
		}
	};

	/**
	 * Receives the fix that ended the binding.
	 */
	public interface Listener {
		void onLocationChanged(Location location);
	}
}
