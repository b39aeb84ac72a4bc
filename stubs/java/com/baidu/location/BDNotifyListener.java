// Stand-in for Baidu location SDK's BDNotifyListener (not served here): nothing calls it here.
package com.baidu.location;

public abstract class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
