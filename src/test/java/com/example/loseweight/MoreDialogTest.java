/*
 * Tests which list MoreDialog shows when opened from the home screen's more button. The bundled
 * asset gives three entries, a private morelist.json replaces it, and parsing stops at the first
 * entry that lacks a key.
 */
package com.example.loseweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreDialogTest {

	/**
	 * Entries arrive after the dialog shows, so the wait idles the looper for up to about five
	 * seconds until the first one is added.
	 */
	static LinearLayout openFromHome() throws Exception {
		MainActivity home = HomeTest.startHome();
		home.findViewById(R.id.button_more).performClick();
		MoreDialog dialog = (MoreDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		LinearLayout entries = (LinearLayout) dialog.findViewById(R.id.dialoglayout);
		FakeHost.waitFor(() -> entries.getChildCount() > 0);
		return entries;
	}

	/**
	 * Reads the TextView with the given id inside the i-th entry view.
	 */
	static String entryText(LinearLayout entries, int i, int id) {
		return ((TextView) entries.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void moreButtonShowsThreeBundledEntriesAndItsButtonCloses() throws Exception {
		LinearLayout entries = openFromHome();
		assertEquals(3, entries.getChildCount());
		assertEquals("健身计划", entryText(entries, 0, R.id.more_name));
		assertEquals("低脂美味的一日三餐", entryText(entries, 1, R.id.more_text));
		assertEquals("瑜伽课堂", entryText(entries, 2, R.id.more_name));
		// Once its load ends, the first logo settles on the neterror drawable.
		ImageView logo = (ImageView) entries.getChildAt(0).findViewById(R.id.more_logo);
		FakeHost.waitFor(() -> logo.getDrawable() != null);
		assertEquals(R.drawable.neterror, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// The dialogmiss button closes the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogmiss).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDownloadedListWinsOverTheAsset() throws Exception {
		// Written before the home screen starts, so the dialog reads it in place of the asset.
		HomeTest.savePrivateFile("morelist.json", "[{\"name\":\"新推荐\",\"logo\":\"\",\"code\":\"\",\"text\":\"下载的\"}]");
		LinearLayout entries = openFromHome();
		assertEquals(1, entries.getChildCount());
		assertEquals("新推荐", entryText(entries, 0, R.id.more_name));
		assertEquals("下载的", entryText(entries, 0, R.id.more_text));
	}

	@Test
	public void anEntryMissingAKeyEndsTheListThere() throws Exception {
		// The second entry lacks code, so only the first is shown and the complete third entry is
		// dropped as well.
		HomeTest.savePrivateFile("morelist.json", "[{\"name\":\"一\",\"logo\":\"\",\"code\":\"\",\"text\":\"t\"},"
				+ "{\"name\":\"二\",\"logo\":\"\",\"text\":\"t\"},"
				+ "{\"name\":\"三\",\"logo\":\"\",\"code\":\"\",\"text\":\"t\"}]");
		LinearLayout entries = openFromHome();
		assertEquals(1, entries.getChildCount());
		assertEquals("一", entryText(entries, 0, R.id.more_name));
	}
}
