// Stand-in for the Umeng social share SDK's obfuscated controller class com.umeng.socialize.controller.impl.m
// (the UMSocialService implementation). Its field "b" holds the share board (n), as ShareUtil.isShowing reads.
package com.umeng.socialize.controller.impl;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;

public class m implements UMSocialService {

	/** The share board, made by openShare. */
	private n b;

	private String shareContent;

	private String smsContent;

	@Override
	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	@Override
	public void setShareContent(String content) {
		shareContent = content;
	}

	@Override
	public void setShareImage(UMImage image) {
	}

	@Override
	public void setShareMedia(BaseShareContent content) {
		if (content instanceof SmsShareContent) {
			smsContent = content.getShareContent();
		}
	}

	@Override
	public void setAppWebSite(SHARE_MEDIA platform, String url) {
	}

	@Override
	public void openShare(Activity activity, boolean forceLogin) {
		dismissShareBoard();
		b = new n(activity, getConfig().getPlatforms(), shareContent, smsContent);
		b.show();
	}

	@Override
	public void dismissShareBoard() {
		if (b != null) {
			b.dismiss();
		}
	}
}
