/*
 * Helpers shared by the screen tests for starting activities, following a click to the activity it
 * launches, and reading text, list rows, the latest popup and the latest toast. Most steps end
 * with idle(), which drains the main looper so work posted by the app has run before a test reads
 * the screen. open(from, view, type) ties the pieces together: it clicks, takes the intent the
 * click recorded, checks its target class, and hands that intent to start, so extras reach the new
 * activity as the app set them.
 */
package com.evlaza.jiejing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** 测试里打开界面、读界面上显示的：各界面的测试共用。 */
public class Screens {

	/** 跑完主线程上排着的事（如 onPostExecute） */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 用 intent 建起界面（create 到 resume、显示）并 idle */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, post-create, resume and visible in order; the idle that
		// follows runs anything those callbacks posted, such as a finished request.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		// Robolectric's getCurrentFocus reads a field: give it the window's focus, as Android does
		shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
		return a;
	}

	/** 没有 intent 就建起的界面 */
	public static <T extends Activity> T start(Class<T> type) {
		return start(type, null);
	}

	/** 点 from 上的 id，打开它启动的界面（该是 type） */
	public static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		return open(from, from.findViewById(id), type);
	}

	/** 点 view（from 上的，或 from 的列表里一行上的），打开 from 启动的界面（该是 type） */
	public static <T extends Activity> T open(Activity from, View view, Class<T> type) {
		view.performClick();
		// getNextStartedActivity removes and returns the oldest intent the shadow recorded; if the
		// click started nothing it returns null, and the next line then fails on getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Only the target class name is compared; the intent itself, extras included, goes to
		// start unchanged.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** id（及其后各 id）的文字，直接相连 */
	public static String text(View v, int id, int... more) {
		// Each id must name a TextView or the cast fails. Texts are joined with no separator: a
		// name 张伟 and a result 电话回访 give 张伟电话回访.
		StringBuilder s = new StringBuilder(((TextView) v.findViewById(id)).getText());
		for (int next : more) {
			s.append(((TextView) v.findViewById(next)).getText());
		}
		return s.toString();
	}

	public static String text(Activity a, int id, int... more) {
		// Searching from the decor view covers the title bar as well as the content.
		return text(a.getWindow().getDecorView(), id, more);
	}

	/** 列表的各行，按 app 的适配器绑定（不含 XListView 的头和脚） */
	public static List<View> rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		List<View> rows = new ArrayList<View>();
		// getCount includes header and footer positions; those report a negative view type and are
		// skipped. Every row is bound fresh with a null convertView, so these views are not the
		// ones on screen.
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItemViewType(i) >= 0) {
				rows.add(ad.getView(i, null, lv));
			}
		}
		return rows;
	}

	/** 把整张表摆开（480x3000）不滚动，返回摆出的各行视图（即 lv 的子视图） */
	public static List<View> laidOutRows(ListView lv) {
		// EXACTLY specs force a 480x3000 size, so the list creates child views only for the rows
		// that fit in 3000 px; rows beyond that height are not returned.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 3000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			rows.add(lv.getChildAt(i));
		}
		return rows;
	}

	/** 最近弹出的 PopupWindow 里的视图 */
	public static View popup() {
		// Fails with a NullPointerException if no PopupWindow has been shown yet in the test.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** 点 id，idle，返回最近的 Toast 文字 */
	public static String toastAfterClick(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** 打开门店栏 tabId（ExpandTabView），点第 city 个城市的第 shop 家门店 */
	public static void pickCityAndShop(Activity a, int tabId, int city, int shop) {
		((ViewGroup) a.findViewById(tabId)).getChildAt(0).performClick();
		// The tab bar's first child opens the panel; listView lists cities and listView2 the shops
		// of the picked city, so the city is picked before the shop.
		View panel = popup();
		((ListView) panel.findViewById(R.id.listView)).performItemClick(null, city, city);
		((ListView) panel.findViewById(R.id.listView2)).performItemClick(null, shop, shop);
		idle();
	}
}
