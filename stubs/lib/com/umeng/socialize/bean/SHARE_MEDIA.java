// Stand-in for the Umeng social share SDK's com.umeng.socialize.bean.SHARE_MEDIA: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博"), TENCENT("腾讯微博"), WEIXIN("微信"), QQ("QQ"), QZONE("QQ空间"),
	RENREN("人人网"), SMS("短信");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
