/*
 * Sends a web page link to WeChat and reports the share to the server when WeChat takes it. Each
 * constructor builds the link from ShareManager's weChatConfig and sends at once; there is no
 * separate send call. The message title is the book name or the given title, and the description
 * is the app name. The report reads ShareManager's static shareScene and shareType, so a caller
 * must set them before constructing.
 */
package com.v.zy.other;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.v.study.R;
import com.v.zy.model.VZyBook;

/**
 * Shares a web page to WeChat (mode 0: Moments, 1: a chat) through the WeChat SDK; a share WeChat
 * takes is reported with ShareManager.shareScene and shareType.
 */
public class ShareDialogLauncher {
	public ShareDialogLauncher(Activity activity, VZyBook book, int mode) {
		ShareManager manager = ShareManager.getInstance();
		send(activity, manager.pageUrl(manager.weChatConfig, book), book.getName(), mode);
	}

	public ShareDialogLauncher(Activity activity, long chapterId, int answerIndex, long subjectId, int mode,
			String title, boolean userAnswer) {
		ShareManager manager = ShareManager.getInstance();
		send(activity, manager.pageUrl(manager.weChatConfig, chapterId, answerIndex, subjectId, userAnswer), title,
				mode);
	}

	private void send(Activity activity, String url, String title, int mode) {
		String appId = ShareManager.getInstance().weChatConfig.getAppId();
		// The API object is registered with the same app id before sending, as the SDK expects.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
		api.registerApp(appId);
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = activity.getString(R.string.app_name);
		SendMessageToWX.Req request = new SendMessageToWX.Req();
		// The current time in milliseconds keeps the transaction id distinct between sends.
		request.transaction = "webpage" + System.currentTimeMillis();
		request.message = message;
		// Any mode other than 0 goes to a chat, not only mode 1.
		request.scene = mode == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// Reported only when sendReq returns true; a refused request sends no report.
		if (api.sendReq(request)) {
			ShareManager.getInstance().reportShare(ShareManager.shareScene, ShareManager.shareType);
		}
	}
}
