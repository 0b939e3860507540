/*
 * Checks the start picture: a first splash shows the bundled start drawable, a launch saves a
 * newer picture as tempstart.jpg and stores its MD5 as the start logo preference, and the next
 * splash shows an image that was not created from a resource.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.util.UserPreferences;
import com.telnevan.newsclient.util.WebImgFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

/** 启动图片 */
@RunWith(RobolectricTestRunner.class)
public class StartPictureJobsTest {

	@Test
	public void newerStartPictureIsKeptAndShownByTheNextSplash() throws Exception {
		LogoActivity splash = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Drawable plain = ((ImageView) splash.findViewById(R.id.imageViewLogo)).getDrawable();
		assertEquals(R.drawable.start, shadowOf(plain).getCreatedFromResId());
		Host.launch();
		final Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The preference is filled only after the picture has been saved, so waiting for it also
		// waits for the file.
		SettingJobsTest.until(() -> UserPreferences.getStartLogo(app).length() > 0);
		WebImgFiles files = new WebImgFiles(app);
		assertTrue(files.compare("tempstart.jpg"));
		byte[] data = files.readImage("tempstart.jpg");
		// %032x pads to 32 hex digits so leading zeros are kept; the stored value is lower-cased
		// before comparing.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		assertEquals(md5, UserPreferences.getStartLogo(app).toLowerCase());

		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Drawable shown = ((ImageView) logo.findViewById(R.id.imageViewLogo)).getDrawable();
		// -1 means the drawable was not created from a resource id.
		assertEquals(-1, shadowOf(shown).getCreatedFromResId());
	}
}
