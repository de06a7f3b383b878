// Stand-in for the Umeng social share SDK's obfuscated share board class com.umeng.socialize.controller.impl.n.
// Its field "f" is the board's PopupWindow, as ShareUtil.isShowing reads. Picking SMS opens the SMS app with
// the SMS text; any other platform hands the text to the system share chooser (no network).
package com.umeng.socialize.controller.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class n {

	private final Activity activity;

	/** The board window. */
	private final PopupWindow f;

	n(Activity activity, List<SHARE_MEDIA> platforms, final String content, final String smsContent) {
		this.activity = activity;
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		for (final SHARE_MEDIA platform : platforms) {
			TextView item = new TextView(activity);
			item.setText(platform.toString());
			item.setPadding(32, 24, 32, 24);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					share(platform, platform == SHARE_MEDIA.SMS && smsContent != null ? smsContent : content);
				}
			});
			list.addView(item);
		}
		f = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	void show() {
		f.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	void dismiss() {
		if (f.isShowing()) {
			f.dismiss();
		}
	}

	private void share(SHARE_MEDIA platform, String text) {
		Intent intent;
		if (platform == SHARE_MEDIA.SMS) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent = Intent.createChooser(intent, platform.toString());
		}
		activity.startActivity(intent);
	}
}
