/*
 * Checks CommonAdapter's row binding. Given a layout, a holder class and a callback, it fills the
 * holder's tvtypeName field from the view with the same id and passes holder and item to the
 * callback. It also reuses a convert view along with its holder. An item added to the list after
 * construction is counted, so the adapter reads the list it was given.
 */
package com.evlaza.jiejing.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evlaza.jiejing.R;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

	/**
	 * The field is named after the view id tvtypeName; the test relies on the adapter matching
	 * them by name.
	 */
	public static class Holder {
		TextView tvtypeName;
	}

	@Test
	public void bindsHolderByFieldNameAndReusesRows() {
		final List<Object> holders = new ArrayList<Object>();
		List<String> data = new ArrayList<String>(Arrays.asList("北京一店", "上海二店"));
		CommonAdapter adapter = new CommonAdapter(RuntimeEnvironment.getApplication(), data, R.layout.item_text_popmenu,
				Holder.class, new CommonAdapter.HandleCallBack() {
					@Override
					public void handle(int position, View convertView, ViewGroup parent, Object holder, Object item) {
						((Holder) holder).tvtypeName.setText((String) item);
						// Each bound holder is recorded so the first and second bind can be
						// compared.
						holders.add(holder);
					}
				});
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		assertEquals("北京一店", ((TextView) row.findViewById(R.id.tvtypeName)).getText().toString());
		data.add("广州三店");
		assertEquals(3, adapter.getCount());
		// Passing the first row back as convertView must return that row and its holder, rebound
		// to the third item.
		View reused = adapter.getView(2, row, parent);
		assertSame(row, reused);
		assertSame(holders.get(0), holders.get(1));
		assertEquals("广州三店", ((TextView) reused.findViewById(R.id.tvtypeName)).getText().toString());
	}
}
