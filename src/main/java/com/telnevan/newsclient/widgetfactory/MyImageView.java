/*
 * ImageView subclass whose alpha follows the app's night mode rather than the value the caller
 * passes.
 */
package com.telnevan.newsclient.widgetfactory;

import android.content.Context;
import android.widget.ImageView;

import com.telnevan.newsclient.app.NewsApplication;

public class MyImageView extends ImageView
{

	public MyImageView(Context context)
	{

		super(context);
	}

	@Override
	public void setAlpha(int alpha)
	{
		// The requested alpha is ignored: night mode gives 100, otherwise fully opaque 255.
		if (NewsApplication.IsNight())
			super.setAlpha(100);
		else
			super.setAlpha(255);
	}

}
