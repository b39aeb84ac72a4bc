// Stand-in for ShareSDK's WechatHandlerActivity (not served here): WeChat callbacks are not handled; a plain Activity.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
