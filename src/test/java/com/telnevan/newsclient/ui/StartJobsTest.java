/*
 * Robolectric tests of start-up and the main screen. The first test goes from the splash to the
 * main activity and checks the bottom tabs, the right menu, the column buttons and the first
 * column's list against the database. The others check the column tab height on an unlisted screen
 * size and how the menu and back keys open the menu and exit. latest() reaches the first column's
 * NewsListActivity through two Host.child lookups, and listed() treats more than 3 adapter items
 * as loaded.
 */
package com.telnevan.newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnevan.newsclient.Host;
import com.telnevan.newsclient.R;
import com.telnevan.newsclient.app.NewsApplication;
import com.telnevan.newsclient.db.ColumnOrderDBHelper;
import com.telnevan.newsclient.model.ColumnOrder;
import com.telnevan.newsclient.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	static NewsListActivity latest(TelneVanActivity main) {
		return (NewsListActivity) Host.child(Host.child(main, "tabActivity"), "0");
	}

	static boolean listed(NewsListActivity l) {
		return l != null && l.listView.getAdapter() != null && l.listView.getAdapter().getCount() > 3;
	}

	/** 闪屏 2 秒后进入主界面: 四个底部标签, 右菜单, 栏目来自 ColumnOrderDBHelper, 第一栏目的新闻 */
	@Test
	public void splashEndsInTheMainScreenWithTabsMenuColumnsAndTheFirstList() {
		// The splash is built here directly instead of through Host.launch, so these Host set-up
		// steps are called first.
		Host.startServers();
		Host.sandboxFlagOff();
		Host.mainService();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// 2100 ms is just past the 2 s splash delay, after which the splash has started the main
		// activity.
		Host.idle(2100);
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(TelneVanActivity.class.getName(), next.getComponent().getClassName());
		final TelneVanActivity main = Robolectric.buildActivity(TelneVanActivity.class, next).setup().get();

		GridView tabs = (GridView) main.findViewById(R.id.gv_buttom_menu);
		int[] icons = { R.drawable.main_tab_news_selected, R.drawable.main_tab_review, R.drawable.main_tab_pics,
				R.drawable.main_tab_comments };
		// The first tab is the selected one, so its icon is the selected variant and the other
		// three are plain.
		assertEquals(4, tabs.getAdapter().getCount());
		for (int i = 0; i < 4; i++)
			assertEquals(icons[i], shadowOf(((ImageView) tabs.getAdapter().getView(i, null, tabs)).getDrawable())
					.getCreatedFromResId());

		ListView menu = (ListView) TelneVanActivity.slidingMenu.getMenu().findViewById(R.id.main_right_menu_list);
		assertEquals(8, menu.getAdapter().getCount());
		assertEquals(main.getString(R.string.ver, "1.0"),
				((TextView) TelneVanActivity.slidingMenu.getMenu().findViewById(R.id.main_right_menu_var)).getText().toString());

		// The column titles from the order table for argument 0 must match the radio buttons in
		// the same order.
		List<ColumnOrder> orders = new ColumnOrderDBHelper(main).getColumnOrder(0);
		RadioGroup columns = (RadioGroup) Host.child(main, "tabActivity").findViewById(R.id.radioGroup);
		String[] names = { "最新", "硬件", "软件", "手机", "科技" };
		assertEquals(5, columns.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], orders.get(i).getColumnOrderTitle());
			assertEquals(names[i], ((RadioButton) columns.getChildAt(i)).getText().toString());
		}

		assertTrue(Host.idleUntil(() -> listed(latest(main)), 30000));
		NewsListActivity list = latest(main);
		List<News> stored = NewsApplication.newsDBHelper.GetDataList(main, 0, "20");
		// 23 adapter items for 20 news: the news sit at positions 2 to 21, with two items before
		// them and one after.
		assertEquals(20, list.listView.getAdapter().getCount() - 3);
		for (int i = 0; i < 20; i++)
			assertEquals(stored.get(i).getId(), ((News) list.listView.getAdapter().getItem(i + 2)).getId());
	}

	/** 屏幕高度不是列出的那几个 (900): 栏目标签按最近的 854 算 (高/15), 不是满屏高 */
	@Test
	@Config(qualifiers = "w480dp-h900dp-mdpi")
	public void columnTabsFitAnUnlistedScreenHeight() {
		RadioGroup columns = (RadioGroup) Host.child(Host.launch(), "tabActivity").findViewById(R.id.radioGroup);
		// At mdpi one dp is one pixel, so the expected height is 900 / 15 = 60 pixels.
		assertEquals(900 / 15, columns.getChildAt(0).getLayoutParams().height);
	}

	/** 菜单键开关右菜单; 返回键先关菜单, 然后两次 (2 秒内) 才退出 */
	@Test
	public void menuKeyTogglesTheMenuAndBackTwiceExits() {
		final TelneVanActivity main = Host.launch();
		assertTrue(Host.idleUntil(() -> listed(latest(main)), 30000));
		NewsListActivity list = latest(main);
		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		assertFalse(TelneVanActivity.slidingMenu.getMenu().isShown());
		// The menu key is consumed and opens the menu; a second press closes it.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey));
		assertTrue(TelneVanActivity.slidingMenu.getMenu().isShown());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
		assertFalse(TelneVanActivity.slidingMenu.getMenu().isShown());

		main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
		// With the menu open, back only closes it: no exit toast and the activity keeps running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(TelneVanActivity.slidingMenu.getMenu().isShown());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(main.isFinishing());

		// The first back press with the menu closed only shows the exit prompt.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.app_exit_two), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertFalse(list.isFinishing());

		// The second back press comes with no idling in between, so it is inside the 2 s window
		// and exits: the list child finishes too, MainService is stopped by its action and the
		// home screen is started.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(list.isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("com.telnevan.newsclient.logic.MainService", shadowOf(app).getNextStoppedService().getAction());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
