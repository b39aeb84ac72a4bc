// Stand-in for Baidu location SDK's BDLocationListener (not served here): receives locations from LocationClient.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
