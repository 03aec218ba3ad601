/*
 * Tests adding and editing a potential customer through UpdatePotentialActivity. A record is
 * either added from the search list or edited through a form that a customer's page starts for a
 * result. Helpers type into fields, tap a field and then a popup row, and pick a shop by its text
 * from the popup list. The saved record is found again with GetSearchPotentialActivityTest's
 * search and openRow, so edits are checked both on the customer page and on the search row.
 */
package com.evlaza.jiejing.activity;

import static com.evlaza.jiejing.Screens.idle;
import static com.evlaza.jiejing.Screens.open;
import static com.evlaza.jiejing.Screens.popup;
import static com.evlaza.jiejing.Screens.rows;
import static com.evlaza.jiejing.Screens.start;
import static com.evlaza.jiejing.Screens.text;
import static com.evlaza.jiejing.Screens.toastAfterClick;
import static com.evlaza.jiejing.activity.GetSearchPotentialActivityTest.openRow;
import static com.evlaza.jiejing.activity.GetSearchPotentialActivityTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.StandIn;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Adding and editing a potential customer, as 张伟. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePotentialActivityTest {
	@Rule
	public final StandIn stand = StandIn.loggedIn();

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the field, then the popup's row. */
	static void pick(Activity a, int field, int row) {
		a.findViewById(field).performClick();
		popup().findViewById(row).performClick();
	}

	/** Taps the shop field, then the shop row with that text. */
	static void pickShop(Activity a, String shop) {
		a.findViewById(R.id.tvupdatepotentialshopname).performClick();
		ListView lv = popup().findViewById(R.id.lvshopnamelist);
		// Clicks every row whose text equals shop; the assert after the loop fails if none
		// matched.
		for (View row : rows(lv)) {
			if (((TextView) row).getText().toString().equals(shop)) {
				row.performClick();
			}
		}
		assertEquals(shop, text(a, R.id.tvupdatepotentialshopname));
	}

	@Test
	public void addsWithThePickedShopAndOpensTheCustomer() {
		GetSearchPotentialActivity list = GetSearchPotentialActivityTest.open();
		UpdatePotentialActivity add = open(list, R.id.tv_title_right, UpdatePotentialActivity.class);
		// Opened from the list's title button, the form is in add mode: shop defaults to 北京朝阳店,
		// and level and intention start empty.
		assertEquals("添加潜在客户", text(add, R.id.tv_title));
		assertEquals("北京朝阳店", text(add, R.id.tvupdatepotentialshopname));
		assertEquals("", text(add, R.id.tvCustomerlevelpop) + text(add, R.id.tvPurchaseintentionpop));
		type(add, R.id.etupdatepotentialname, "马超");
		type(add, R.id.etupdatepotentialphone, "13911112222");
		pick(add, R.id.llupdatepotentialsex, R.id.llpopsexmale);
		pickShop(add, "上海浦东店");
		pick(add, R.id.rlCustomerlevelpop, R.id.llpopc);
		pick(add, R.id.tvPurchaseintentionpop, R.id.llpophavethink);
		// Level and intention texts joined, C and 有点想, checked before saving.
		assertEquals("C有点想", text(add, R.id.tvCustomerlevelpop) + text(add, R.id.tvPurchaseintentionpop));
		assertEquals("添加成功", toastAfterClick(add, R.id.updatepotentialsave));
		assertTrue(add.isFinishing());
		// Saving finishes the form and starts GetFollowListActivity, carrying the picked shop's id
		// S201 rather than the default shop's.
		Intent page = shadowOf(add).getNextStartedActivity();
		assertEquals(GetFollowListActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("S201", page.getStringExtra("Pc_ShopID"));
		// start launches the customer page from that intent, which shows the saved name, phone and
		// shop.
		GetFollowListActivity gfl = start(GetFollowListActivity.class, page);
		assertEquals("马超的资料", text(gfl, R.id.tv_title));
		assertEquals("马超 13911112222 上海浦东店", text(gfl, R.id.tvflowlistname) + " "
				+ text(gfl, R.id.tvflowlistnamephone) + " " + text(gfl, R.id.tvfollowmendian));

		// Searching for the new name finds one row, whose extras show the id P011, the shop and
		// S201, sex true from the male pick, rank C and the intention.
		XListView lv = search(list, "马超");
		assertEquals(1, rows(lv).size());
		Intent found = openRow(list, lv, 0);
		assertEquals("P011 浦东店 S201 true C 有点想", found.getStringExtra("CustomerID") + " "
				+ found.getStringExtra("ShopName") + " " + found.getStringExtra("Pc_ShopID") + " "
				+ found.getStringExtra("Cus_Sex") + " " + found.getStringExtra("Pc_Rank") + " "
				+ found.getStringExtra("Pc_PurchaseIntention"));
	}

	@Test
	public void refusesAnEmptyNameShopOrPhone() {
		// no default shop when the login's shop is not among the user's shops
		SPreferencesmyy.setData(RuntimeEnvironment.getApplication(), "Shop_ID", "");
		// The form is started directly in add mode, through the addPotential extra and a
		// CustomerID, without the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePotentialActivity.class)
				.putExtra("addPotential", "addPotential").putExtra("CustomerID", "E1001");
		UpdatePotentialActivity add = start(UpdatePotentialActivity.class, intent);
		// Checks run name, then shop, then phone: each save reports the first empty field, and the
		// form stays open.
		assertEquals("姓名不能为空", toastAfterClick(add, R.id.updatepotentialsave));
		type(add, R.id.etupdatepotentialname, "马超");
		assertEquals("门店不能为空", toastAfterClick(add, R.id.updatepotentialsave));
		pickShop(add, "北京海淀店");
		assertEquals("电话不能为空", toastAfterClick(add, R.id.updatepotentialsave));
		assertFalse(add.isFinishing());
	}

	@Test
	public void aPickerOpensWhenNoViewHoldsFocus() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePotentialActivity.class)
				.putExtra("addPotential", "addPotential").putExtra("CustomerID", "E1001");
		UpdatePotentialActivity add = start(UpdatePotentialActivity.class, intent);
		// With no view focused, the level picker must still open its popup and set the level to B.
		shadowOf(add).setCurrentFocus(null);
		pick(add, R.id.tvCustomerlevelpop, R.id.llpopb);
		assertEquals("B", text(add, R.id.tvCustomerlevelpop));
	}

	@Test
	public void editsFromTheCustomerPage() {
		GetSearchPotentialActivity list = GetSearchPotentialActivityTest.open();
		// The customer page for 孙丽 is started from her search row's intent.
		GetFollowListActivity gfl = start(GetFollowListActivity.class, openRow(list, search(list, "孙丽"), 0));
		// Tapping the title button and then llpopclientchange starts the edit form for a result;
		// the captured intent both starts the form and later carries the result back.
		pick(gfl, R.id.tv_title_right, R.id.llpopclientchange);
		ShadowActivity.IntentForResult edit = shadowOf(gfl).getNextStartedActivityForResult();
		UpdatePotentialActivity up = start(UpdatePotentialActivity.class, edit.intent);
		// The edit form loads the stored values: name as title, phone, shop, level B and
		// intention.
		assertEquals("孙丽 13700000002 朝阳店 B 有点想", text(up, R.id.tv_title) + " "
				+ text(up, R.id.etupdatepotentialphone) + " " + text(up, R.id.tvupdatepotentialshopname) + " "
				+ text(up, R.id.tvCustomerlevelpop) + " " + text(up, R.id.tvPurchaseintentionpop));
		type(up, R.id.etupdatepotentialphone, "13922223333");
		type(up, R.id.etupdatepotentialRecommendedName, "王芳");
		pick(up, R.id.llupdatepotentialsex, R.id.llpopsexmale);
		pickShop(up, "北京海淀店");
		pick(up, R.id.tvCustomerlevelpop, R.id.llpopa);
		pick(up, R.id.rlPurchaseintentionpop, R.id.llpopmustbuy);
		assertEquals("修改成功", toastAfterClick(up, R.id.updatepotentialsave));
		// The result is handed back by hand with the edit's result code and data, because the two
		// activities were started separately.
		shadowOf(gfl).receiveResult(edit.intent, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
		idle();
		assertEquals("13922223333 北京海淀店 王芳", text(gfl, R.id.tvflowlistnamephone) + " "
				+ text(gfl, R.id.tvfollowmendian) + " " + text(gfl, R.id.tvRecommendedName));
		ImageView sex = gfl.findViewById(R.id.ivcustomsex);
		// The male pick shows as the male_icon background on the sex image.
		assertEquals(R.drawable.male_icon, shadowOf(sex.getBackground()).getCreatedFromResId());
		// a second edit from the same page starts from the saved shop
		pick(gfl, R.id.tv_title_right, R.id.llpopclientchange);
		// S102 is also the shop id the search row shows below for 海淀店.
		assertEquals("S102", shadowOf(gfl).getNextStartedActivityForResult().intent.getStringExtra("Pc_ShopID"));

		// The search row reflects every edited field: phone, sex, shop, shop id, referrer, rank
		// and intention.
		Intent found = openRow(list, search(list, "孙丽"), 0);
		assertEquals("13922223333 true 海淀店 S102 王芳 A 肯定买", found.getStringExtra("Cus_Mobile") + " "
				+ found.getStringExtra("Cus_Sex") + " " + found.getStringExtra("ShopName") + " "
				+ found.getStringExtra("Pc_ShopID") + " " + found.getStringExtra("RecommendedName") + " "
				+ found.getStringExtra("Pc_Rank") + " " + found.getStringExtra("Pc_PurchaseIntention"));
	}
}
