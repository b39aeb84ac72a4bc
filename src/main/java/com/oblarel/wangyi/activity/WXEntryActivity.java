package com.oblarel.wangyi.activity;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * 微信分享回调Activity（由ShareSDK处理）
 */
public class WXEntryActivity extends WechatHandlerActivity {

}
