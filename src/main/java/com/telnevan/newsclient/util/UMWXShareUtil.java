/*
 * Configures the social sharing service for one news item and opens its share panel. WXShare gets
 * the controller, trims and orders the platform list, and registers app IDs and SSO handlers. It
 * then builds one content object per platform from the title, the news share URL and an image, and
 * sets generic text and an image on the controller. openShare is called last, so the panel opens
 * with everything set above. The passed Context is cast to Activity in several places, so callers
 * must pass an Activity.
 */
package com.telnevan.newsclient.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.model.HttpUrls;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

public class UMWXShareUtil {

	public static void WXShare(Context context,
			String strtitle,
			String newsid,
			String newsIcon) {

		// Obtained with NewsApplication's class name as descriptor and the SOCIAL request type;
		// each call sets the whole configuration again below.
		final UMSocialService mController = UMServiceFactory.getUMSocialService(
				NewsApplication.class.getName(), RequestType.SOCIAL);
		mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.EMAIL);
		// Fixes the order of the eight remaining platforms in the panel, WEIXIN_CIRCLE first and
		// SMS last.
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN, SHARE_MEDIA.SMS);
		String appID = "YOUR_WX_APP_ID";
		// contentUrl is the same share URL that the content objects below build again from newsid.
		String contentUrl = HttpUrls.getNewsShareUrl(newsid);
		mController.getConfig().supportWXPlatform(context, appID,
				contentUrl);
		mController.getConfig().supportWXCirclePlatform(context,
				appID, contentUrl);

		// Throws ClassCastException if context is not an Activity; the QZone handler and openShare
		// rely on the same cast.
		mController.getConfig().supportQQPlatform((Activity) context,
				"YOUR_QQ_APP_ID", contentUrl);
		mController.getConfig().setSsoHandler(
				new QZoneSsoHandler((Activity) context, "YOUR_QQ_APP_ID"));
		mController.getConfig().setSsoHandler(
				new SinaSsoHandler()
				);
		mController.getConfig().setSsoHandler(
				new TencentWBSsoHandler());
		/*** 微信好友参数设置 ***/
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(strtitle);
		weixinContent.setShareContent(strtitle+" \n" + HttpUrls.getNewsShareUrl(newsid));// 分享内容
		weixinContent.setTargetUrl(HttpUrls.getNewsShareUrl(newsid));
		// The remote icon is used only if "img" occurs after its first character. A path like
		// /news/img/a.jpg gives an index above 0 and is used, while "img.jpg" (index 0) or a
		// string without "img" falls back to the bundled R.drawable.share bitmap. The same test
		// picks the image for every platform below.
		if (newsIcon != "" && newsIcon != null && newsIcon.indexOf("img") > 0)
			weixinContent.setShareImage(new UMImage(context, newsIcon));
		else
			weixinContent.setShareImage(new UMImage(context, BitmapFactory
					.decodeResource(context.getResources(), R.drawable.share)));
		mController.setShareMedia(weixinContent);

		/*** 微信朋友圈参数设置 ***/
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(strtitle);
		circleMedia.setShareContent(strtitle+" \n"
				+ HttpUrls.getNewsShareUrl(newsid));// 分享内容
		if (newsIcon != "" && newsIcon != null && newsIcon.indexOf("img") > 0)
			circleMedia.setShareImage(new UMImage(context, newsIcon));
		else
			circleMedia.setShareImage(new UMImage(context, BitmapFactory
					.decodeResource(context.getResources(), R.drawable.share)));
		mController.setShareMedia(circleMedia);

		/*** 设置人人分享参数 ***/
		RenrenShareContent renrenShareContent = new RenrenShareContent();
		// Renren, QZone and QQ get a fixed title string and carry strtitle only in their content
		// text, which is strtitle, a space and the share URL.
		renrenShareContent.setTitle("分享驱家新闻");
		renrenShareContent.setShareContent(strtitle+" "+ HttpUrls.getNewsShareUrl(newsid));
		renrenShareContent.setTargetUrl(HttpUrls.getNewsShareUrl(newsid));
		if (newsIcon != "" && newsIcon != null && newsIcon.indexOf("img") > 0)
			renrenShareContent.setShareImage(new UMImage(context, newsIcon));
		else
			renrenShareContent.setShareImage(new UMImage(context, BitmapFactory
					.decodeResource(context.getResources(), R.drawable.share)));
		mController.setShareMedia(renrenShareContent);

		/*** 设置QQ空间参数 ***/
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle("分享驱家新闻");
		qzone.setShareContent(strtitle+" "+HttpUrls.getNewsShareUrl(newsid));
		qzone.setTargetUrl(HttpUrls.getNewsShareUrl(newsid));
		if (newsIcon != "" && newsIcon != null && newsIcon.indexOf("img") > 0)
			qzone.setShareImage(new UMImage(context, newsIcon));
		else
			qzone.setShareImage(new UMImage(context, BitmapFactory
					.decodeResource(context.getResources(), R.drawable.share)));
		mController.setShareMedia(qzone);

		/*** 设置QQ分享 ***/
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle("分享驱家新闻");
		qqShareContent.setShareContent(strtitle+" "+HttpUrls.getNewsShareUrl(newsid));
		qqShareContent.setTargetUrl(HttpUrls.getNewsShareUrl(newsid));
		if (newsIcon != "" && newsIcon != null && newsIcon.indexOf("img") > 0)
			qqShareContent.setShareImage(new UMImage(context, newsIcon));
		else
			qqShareContent.setShareImage(new UMImage(context, BitmapFactory
					.decodeResource(context.getResources(), R.drawable.share)));
		mController.setShareMedia(qqShareContent);

		// SMS gets text only (title, a space and the URL), with no title field, target URL or
		// image.
		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent(strtitle+" "+HttpUrls.getNewsShareUrl(newsid));
		mController.setShareMedia(sms);

		// Generic text and image set on the controller itself, in addition to the
		// platform-specific objects set above; the text uses the same newline separator as the
		// WEIXIN and WEIXIN_CIRCLE content.
		mController.setShareContent(strtitle + " \n"
				+ HttpUrls.getNewsShareUrl(newsid));// 分享内容
		if (newsIcon != "" && newsIcon != null && newsIcon.indexOf("img") > 0)
			mController.setShareMedia(new UMImage(context, newsIcon));
		else
			mController.setShareMedia(new UMImage(context, BitmapFactory
					.decodeResource(context.getResources(), R.drawable.share)));
		mController.openShare((Activity) context, false);

	}
}
