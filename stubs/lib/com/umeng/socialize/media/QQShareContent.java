// Stand-in for the Umeng social share SDK's com.umeng.socialize.media.QQShareContent: the content of a
// QQ share. The stand-in board shares only the text, so image, link and title are not kept.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {

	public void setShareMedia(UMImage shareMedia) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setTitle(String title) {
	}
}
