// Stand-in for the Umeng social share SDK's com.umeng.socialize.controller.UMSocialService: the share
// controller (content, platform config, share board).
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public interface UMSocialService {

	SocializeConfig getConfig();

	void setShareContent(String content);

	void setShareImage(UMImage image);

	void setShareMedia(BaseShareContent content);

	void setAppWebSite(SHARE_MEDIA platform, String url);

	/** Shows the share board over the activity. */
	void openShare(Activity activity, boolean forceLogin);

	void dismissShareBoard();
}
