/*
 * Builds one shared social-sharing controller and registers the sharing platforms and their app
 * credentials with it. The controller lives in a static field, so all the static methods here act
 * on the same instance once getShareController has run. Authorization results come back through
 * setAuthorizeCode. Whether the share board is showing is found by reading fields reflectively,
 * and dismissShareBoard closes it. Until the controller exists, the other methods do nothing or
 * return false.
 */
package com.milaren.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.brinofen.sinldo.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.impl.m;
import com.umeng.socialize.controller.impl.n;
import com.umeng.socialize.laiwang.controller.UMLWHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.RenrenSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.yixin.controller.UMYXHandler;

import java.lang.reflect.Field;

public class ShareUtil {
	/**
	 * Null until the first call to getShareController; it is then kept for the rest of the process
	 * and never reset here.
	 */
	private static UMSocialService mShareController;

	public static UMSocialService getShareController(Activity activity) {
		// Because the field is static, the SMS, Sina and Tencent Weibo handlers and the platform
		// list are set up only on the first call, whichever activity makes it.
		if (mShareController == null) {
			// 配置需要分享的相关平台，新浪分享和腾讯微博分享
			mShareController = UMServiceFactory
					.getUMSocialService("com.umeng.share");
			SmsHandler smsHandler = new SmsHandler();
			smsHandler.addToSocialSDK();
			mShareController.getConfig().setSsoHandler(new SinaSsoHandler());
			mShareController.getConfig().setSsoHandler(
					new TencentWBSsoHandler());
			/**
			 * 设置显示哪些平台
			 */
			SHARE_MEDIA[] platforms = { SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS };
			mShareController.getConfig().setPlatforms(platforms);

		}
		/**
		 * 添加qq分享
		 */
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
				activity.getString(R.string.share_qq_appId),
				activity.getString(R.string.share_qq_appKey));
		qqSsoHandler.addToSocialSDK();
		/**
		 * 添加Qzone分享
		 */
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				activity.getString(R.string.share_qq_appId),
				activity.getString(R.string.share_qq_appKey));
		qZoneSsoHandler.addToSocialSDK();
		/**
		 * 添加wx分享
		 */
		UMWXHandler wxHandler = new UMWXHandler(activity,
				activity.getString(R.string.share_weixin_appId),
				activity.getString(R.string.share_weixin_appKey));
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,
				activity.getString(R.string.share_weixin_appId),
				activity.getString(R.string.share_weixin_appKey));
		// Same credentials as the handler above; the only difference is setToCircle(true), which
		// registers the circle variant as a separate handler.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		/**
		 * 添加 来往 分享
		 */

		UMLWHandler laiwangHandler = new UMLWHandler(activity,
				activity.getString(R.string.share_laiwang_appId),
				activity.getString(R.string.share_laiwang_appKey));

		laiwangHandler.addToSocialSDK();

		// 支持来往朋友圈
		UMLWHandler laiwangCircleHandler = new UMLWHandler(activity,
				activity.getString(R.string.share_laiwang_appId),
				activity.getString(R.string.share_laiwang_appKey));
		laiwangCircleHandler.setToCircle(true);
		laiwangCircleHandler.addToSocialSDK();
		/**
		 * 添加 易信分享
		 */
		UMYXHandler yexin = new UMYXHandler(activity,
				activity.getString(R.string.share_yixin_appId));
		yexin.addToSocialSDK();
		UMYXHandler yexinCircle = new UMYXHandler(activity,
				activity.getString(R.string.share_yixin_appId));
		yexinCircle.setToCircle(true);
		yexinCircle.addToSocialSDK();
		/**
		 * 添加人人分享
		 */
		RenrenSsoHandler renrenSsoHandler = new RenrenSsoHandler(activity,
				activity.getString(R.string.share_renren_appId),
				activity.getString(R.string.share_renren_appKey),
				activity.getString(R.string.share_renren_secretKey));
		renrenSsoHandler.addToSocialSDK();
		// Also registering the Renren handler as an SSO handler on the config lets
		// setAuthorizeCode find it by request code.
		mShareController.getConfig().setSsoHandler(renrenSsoHandler);

		return mShareController;
	}

	/**
	 * Takes the same arguments as onActivityResult and passes them to the SSO handler the config
	 * holds for requestCode. If the controller was never created or no handler matches, the result
	 * is dropped.
	 */
	public static void setAuthorizeCode(int requestCode, int resultCode,
			Intent data) {
		if (mShareController != null) {
			UMSsoHandler ssoHandler = mShareController.getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	public static boolean isShowing() {
		if (mShareController != null) {
			try {
				// 通过反射读取SDK内部分享面板的PopupWindow
				Field field = m.class.getDeclaredField("b");
				field.setAccessible(true);
				n shareBoard = (n) field
						.get(mShareController);
				if (shareBoard != null) {
					field = n.class.getDeclaredField("f");
					field.setAccessible(true);
					PopupWindow popupWindow = (PopupWindow) field
							.get(shareBoard);
					if (popupWindow != null) {
						return popupWindow.isShowing();
					}
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	public static void dismissShareBoard() {
		// Does nothing before getShareController has created the controller.
		if (mShareController != null) {
			mShareController.dismissShareBoard();
		}
	}

}
