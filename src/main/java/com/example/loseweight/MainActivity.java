/*
 * Home screen of a video list app: it loads a list of entries, shows them four per page in a
 * two-view ViewSwitcher with page dots, and launches PlayerActivity for a chosen entry or for the
 * last played stream stored in the PlaySharedPreferences file. The list comes from the internal
 * file list.json or, failing that, the bundled asset, and is parsed into mItems before the pager
 * and dots are set up. The stored total watch time drives CanvasView, refreshed in onResume. Back
 * shows MengDialog, whose buttons call back into onQuit or onContinue. Umeng calls record
 * analytics events and check for updates.
 */
package com.example.loseweight;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

public class MainActivity extends Activity {
	ImageButton mMoreBtn;
	LinearLayout mPointLinearLayout;
	public MengDialog mQuitDialog;
	MoreDialog mRecommendDialog;
	AddPoint mPageIndicator;
	public static DisplayImageOptions mOptions;
	public static ImageView mShowImage;
	public CanvasView mCanvasView;
	public Button mGoOnBtn;
	/**
	 * Zero-based page now shown, kept within 0..mScreenCount-1 by nextPage and prevPage.
	 */
	private int mScreenNo = 0;
	private int mScreenCount = 0;
	public ViewSwitcher mSwitcher;
	static final int URL_CONNECTION_TIMEOUT = 8 * 1000;
	static final int URL_CONNECTION_READ_TIMEOUT = 30 * 1000;
	/**
	 * Filled once by parseJson; play and the switcher items index it by page * NUMBER_PER_SCREEN +
	 * slot.
	 */
	private ArrayList<DataItem> mItems = new ArrayList<DataItem>();
	static final int[] sImages = { R.drawable.image1, R.drawable.image2,
			R.drawable.image3, R.drawable.image4, R.drawable.image5,
			R.drawable.image6, R.drawable.image7, R.drawable.image8,
			R.drawable.image9 };
	public static final int NUMBER_PER_SCREEN = 4;
	public SharedPreferences sharedPreferences;
	public long mTotalWatchTime;

	public static class DataItem {
		public String dataName;
		public String name;
		public String pic;
		public String url;
		public String type;
		public String mp4;
	}

	/**
	 * The sync runnables run on AsyncTask's background executor and pass the same file names that
	 * getJsonFromAsset and the more list read.
	 */
	private Runnable VideoListSyncRunnable = new Runnable() {
		@Override
		public void run() {
			JsonHandle
					.requestAndSave(
							"http://static.media-host.example/json/fitness/list.json",
							"list.json", MainActivity.this);
		}
	};
	private Runnable MoreListSyncRunnable = new Runnable() {
		@Override
		public void run() {
			JsonHandle
					.requestAndSave(
							"http://static.media-host.example/json/fitness/morelist.json",
							"morelist.json", MainActivity.this);
		}
	};
	private Runnable ShowTextSyncRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		sharedPreferences = getSharedPreferences("PlaySharedPreferences",
				Activity.MODE_PRIVATE);
		// A missing or empty stored url means nothing to resume, so the continue button is hidden.
		String url = sharedPreferences.getString("url", null);
		mTotalWatchTime = sharedPreferences.getLong("total_watch_time", 0);
		mGoOnBtn = (Button) findViewById(R.id.button_continue);
		mGoOnBtn.setFocusable(true);
		mGoOnBtn.setFocusableInTouchMode(true);
		mCanvasView = (CanvasView) findViewById(R.id.canvas);
		mShowImage = (ImageView) findViewById(R.id.show);
		mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		SwitcherItem item_1 = new SwitcherItem(this);
		SwitcherItem item_2 = new SwitcherItem(this);
		mSwitcher.addView(item_1.mScreenView);
		mSwitcher.addView(item_2.mScreenView);
		mPointLinearLayout = (LinearLayout) findViewById(R.id.point);
		mMoreBtn = (ImageButton) findViewById(R.id.button_more);
		mMoreBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mMoreBtn.setImageResource(R.drawable.app2);
				} else {
					mMoreBtn.setImageResource(R.drawable.app);
				}
			}
		});

		if (TextUtils.isEmpty(url)) {
			mGoOnBtn.setVisibility(View.INVISIBLE);
		}
		// The list is read before the background syncs below are started, so this launch uses
		// whatever list was already stored.
		String jsonstr = getJsonFromAsset();
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.showtext)
				.showImageOnFail(R.drawable.showtext).cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		ImageLoader.getInstance().displayImage(
				"http://static.media-host.example/json/fitness/showtext.png", mShowImage,
				mOptions);
		parseJson(jsonstr);
		// Page count is the item count rounded up: 9 items give 9 / 4 = 2 plus 1 for the
		// remainder, so 3 pages; no items give 0 pages and no dots.
		if (mItems.size() % NUMBER_PER_SCREEN == 0)
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN;
		else
			mScreenCount = mItems.size() / NUMBER_PER_SCREEN + 1;
		//显示页码指示点
		mPageIndicator = new AddPoint(this, mPointLinearLayout, mScreenCount);	
		// Needs mPageIndicator and mItems to be set up first, since it marks page 0 and fills the
		// first screen.
		initViewSwitcher();

		AsyncTask.execute(VideoListSyncRunnable);
		AsyncTask.execute(MoreListSyncRunnable);

		// Screen size, density and the resource-qualifier string are sent as one pipe-joined
		// analytics event value.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 宽度（PX）
		int height = metric.heightPixels; // 高度（PX）
		int dpi = metric.densityDpi; // 屏幕密度（DPI）
		String valuestype = getString(R.string.valuestype);
		String screen_para = width + "|" + height + "|" + dpi + "|" + valuestype;
		MobclickAgent.onEvent(MainActivity.this, "screen_parameter", screen_para);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preferences are re-read on each resume so a total or url saved while another activity
		// was in front shows up here.
		sharedPreferences = getSharedPreferences("PlaySharedPreferences",
				Activity.MODE_PRIVATE);
		String url = sharedPreferences.getString("url", null);
		mTotalWatchTime = sharedPreferences.getLong("total_watch_time", 0);
		change();
		// Made visible first so that a url saved since onCreate brings back a button hidden there.
		mGoOnBtn.setVisibility(View.VISIBLE);
		if (url == null || url.equals("")) {
			mGoOnBtn.setVisibility(View.INVISIBLE);
		}
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The static field is cleared so it no longer keeps this activity's view reachable after
		// destruction.
		mShowImage = null;
		super.onDestroy();
	}

	/**
	 * Back shows the quit dialog instead of leaving; onQuit calls the superclass method to
	 * actually go back.
	 */
	public void onBackPressed() {
		mQuitDialog = new MengDialog(this, R.style.quit);
		MobclickAgent.onEvent(MainActivity.this, "dialog");
		mQuitDialog.show();
	}

	public void change() {
		mCanvasView.setWatchProgress(mTotalWatchTime);
	}

	public void onContinue() {
		MobclickAgent.onEvent(MainActivity.this, "continue");
	}

	public void onQuit() {
		MobclickAgent.onEvent(MainActivity.this, "quit");
		super.onBackPressed();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(getPackageName());
	}

	public String getJsonFromAsset() {
		// Falls back to the bundled asset only when opening or reading the internal file throws.
		// If both fail, an empty string is returned.
		String result = "";
		boolean isOK = true;

		try {
			FileInputStream ins = this.openFileInput("list.json");
			result = JsonHandle.convertStreamToString(ins);
		} catch (Exception e) {
			isOK = false;
		}
		if (!isOK) {
			result = "";
			StringBuilder sb = new StringBuilder();
			BufferedReader bf;
			try {
				bf = new BufferedReader(new InputStreamReader(getAssets().open(
						"list.json")));
				String line;
				while ((line = bf.readLine()) != null) {
					// Lines are joined without separators, which JSON parsing tolerates.
					sb.append(line);
				}
				bf.close();
				result = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void parseJson(String jsonstr) {
		JsonReader reader;

		// Expects a top-level array of objects; missing keys leave empty strings in the item.
		reader = new JsonReader(new StringReader(jsonstr));
		try {
			reader.beginArray();
			int i = 0;
			while (reader.hasNext()) {
				reader.beginObject();
				String name = "";
				String pic = "";
				String url = "";
				String type = "";
				String mp4 = "";
				while (reader.hasNext()) {
					// One key is read per pass, so the keys may come in any order; others are skipped.
					String key = reader.nextName();
					if (key.equals("name")) {
						name = reader.nextString();
					} else if (key.equals("pic")) {
						pic = reader.nextString();
					} else if (key.equals("url")) {
						url = reader.nextString();
					} else if (key.equals("type")) {
						type = reader.nextString();
					} else if (key.equals("mp4")) {
						mp4 = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				// dataName is the 1-based position of the entry: the first object gets "1".
				i++;
				String dataName = "" + i;
				DataItem dataitem = new DataItem();
				dataitem.dataName = dataName;
				dataitem.name = name;
				dataitem.pic = pic;
				dataitem.url = url;
				dataitem.type = type;
				dataitem.mp4 = mp4;
				mItems.add(dataitem);
			}
			reader.endArray();

		} catch (IOException e) {
			// On a read error, items already added stay in mItems and the rest are dropped.
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (Exception e) {

			}
		}
	}

	public void initViewSwitcher() {
		mPageIndicator.setCurrentPage(0);
		SwitcherItem switch_item_cur = (SwitcherItem) (mSwitcher
				.getCurrentView().getTag());
		switch_item_cur.setNext(0, mItems);
	}

	public void nextPage() {
		// At the last page, or with no pages, this does nothing.
		if (mScreenNo < mScreenCount - 1) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_right);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_left);
			mScreenNo++;
			// The view not shown is filled with the new page's items before showNext animates it
			// in.
			SwitcherItem switchitemnext = (SwitcherItem) (mSwitcher
					.getNextView().getTag());
			mPageIndicator.setCurrentPage(mScreenNo);
			switchitemnext.setNext(mScreenNo, mItems);
			mSwitcher.showNext();
		}
	}

	public void prevPage() {
		if (mScreenNo > 0) {
			mSwitcher.setInAnimation(this, R.anim.slide_in_left);
			mSwitcher.setOutAnimation(this, R.anim.slide_out_right);
			mScreenNo--;
			SwitcherItem switchitemnext = (SwitcherItem) (mSwitcher
					.getNextView().getTag());
			mPageIndicator.setCurrentPage(mScreenNo);
			switchitemnext.setPrev(mScreenNo, mItems);
			mSwitcher.showPrevious();
			// After moving back, focus goes to that item's l4 view.
			switchitemnext.l4.requestFocus();
		}
	}

	void play(int i) {
		// Maps the tapped slot on the current page to the list: page 2, slot 1 gives index 2 * 4 +
		// 1 = 9.
		String name = mItems.get(mScreenNo * NUMBER_PER_SCREEN + i).name;
		String url = mItems.get(mScreenNo * NUMBER_PER_SCREEN + i).url;
		String mp4 = mItems.get(mScreenNo * NUMBER_PER_SCREEN + i).mp4;
		String type = mItems.get(mScreenNo * NUMBER_PER_SCREEN + i).type;
		String num = "1";
		MobclickAgent.onEvent(MainActivity.this, "drama", name);

		Intent intent = new Intent();
		intent.setClass(MainActivity.this, PlayerActivity.class);
		intent.putExtra("com.wukongtv.player.stream_title", name);
		intent.putExtra("com.wukongtv.player.stream_uri", url);
		intent.putExtra("com.wukongtv.player.stream_type", type);
		intent.putExtra("com.wukongtv.player.stream_mp4", mp4);
		intent.putExtra("com.wukongtv.player.stream_num", num);
		// This flag is true for a fresh play here and false when resuming in onGoOnClicked.
		intent.putExtra("com.wukongtv.player.stream_mark", true);
		startActivity(intent);
	}

	public void onGoOnClicked(View v) {
		sharedPreferences = getSharedPreferences("PlaySharedPreferences",
				Activity.MODE_PRIVATE);
		// Replays the last stream stored in preferences using the same extra keys as play, but
		// with num taken from storage rather than fixed at "1".
		String url = sharedPreferences.getString("url", null);
		String type = sharedPreferences.getString("type", null);
		String num = sharedPreferences.getString("num", null);
		String name = sharedPreferences.getString("name", null);
		Intent intent = new Intent();
		intent.setClass(this, PlayerActivity.class);
		intent.putExtra("com.wukongtv.player.stream_title", name);
		intent.putExtra("com.wukongtv.player.stream_uri", url);
		intent.putExtra("com.wukongtv.player.stream_type", type);
		intent.putExtra("com.wukongtv.player.stream_num", num);
		intent.putExtra("com.wukongtv.player.stream_mark", false);
		startActivity(intent);
	}

	public void change2(View v) {
		// Adds 600 to the in-memory total only; nothing here writes it back, so the next onResume
		// reloads the stored value.
		mTotalWatchTime += 10 * 60;
		change();
	}

	public void more(View v) {
		MobclickAgent.onEvent(MainActivity.this, "more_dialog");
		mRecommendDialog = new MoreDialog(this, R.style.dialog);
		mRecommendDialog.show();
	}
}
