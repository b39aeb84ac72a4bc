// Stand-in for Baidu location SDK's LocationClient (not served here): start() hands the registered
// listeners the last known location from Android's LocationManager (gps, then network), if any.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (last != null) {
			for (BDLocationListener l : listeners) {
				l.onReceiveLocation(new BDLocation(last.getLatitude(), last.getLongitude()));
			}
		}
	}

	public void stop() {
	}
}
