/*
 * Launches the whole app, then waits up to 30 s until the first news column has more than three
 * entries. It prints the bottom tab count, the column labels and each story's title and date. It
 * then draws the main window into a bitmap and saves it as a PNG, which NATIVE graphics mode
 * renders with real pixels.
 */
package com.telnevan.newsclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telnevan.newsclient.model.News;
import com.telnevan.newsclient.ui.NewsListActivity;
import com.telnevan.newsclient.ui.TelneVanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动程序 (README 的启动命令): 宿主的那一份, 然后打印用户看到的东西, 存一张截图。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		final TelneVanActivity main = Host.launch();
		Host.idleUntil(() -> {
			// The list lives two levels down: child "tabActivity" of the main screen, then child
			// "0" of that; either one can still be null while loading.
			Activity list = Host.child(Host.child(main, "tabActivity"), "0");
			return list != null && ((NewsListActivity) list).listView.getAdapter() != null
					&& ((NewsListActivity) list).listView.getAdapter().getCount() > 3;
		}, 30000);

		System.out.println("底部标签: " + TelneVanActivity.mainTabGV.getAdapter().getCount() + " (新闻, 评测, 图集, 评论)");
		Activity newsMain = Host.child(main, "tabActivity");
		RadioGroup columns = (RadioGroup) newsMain.findViewById(R.id.radioGroup);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < columns.getChildCount(); i++)
			titles.append(((RadioButton) columns.getChildAt(i)).getText()).append(' ');
		System.out.println("栏目: " + titles);
		ListView list = ((NewsListActivity) Host.child(newsMain, "0")).listView;
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only items that are News are printed, so the adapter's other rows are skipped.
			if (item instanceof News)
				System.out.println("  " + ((News) item).getTitle() + "  " + ((News) item).getPostdate());
		}

		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// This is a relative path, resolved against the working directory, and the target
		// directory must already exist or the stream fails to open.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("截图: " + png.getAbsolutePath());
	}
}
