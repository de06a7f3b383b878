// Stand-in for the Umeng social share SDK's com.umeng.socialize.media.UMImage: an image (by URL) that
// goes with a share. The stand-in board shares only text, so nothing of it is kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setTitle(String title) {
	}
}
