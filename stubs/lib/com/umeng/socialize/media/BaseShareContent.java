// Stand-in for the Umeng social share SDK's com.umeng.socialize.media.BaseShareContent: the text a
// platform-specific share carries.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

	private String shareContent;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}
}
