/*
 * Shows a dialog listing up to three recommended entries, each with a logo image, a code image, a
 * name and a text. The (Activity, int) constructor sets the layout, starts JsonListLoader and
 * wires the close button. The loader reads morelist.json from the app's private files, or from the
 * bundled assets if that fails. On the main thread it then hands the text to jsonRead, which fills
 * mItems, and then to setData, which inflates one MoreDialogView row per item into mDialogLayout.
 * Images load asynchronously through the shared ImageLoader using mOptions.
 */
package com.example.loseweight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreDialog extends Dialog {
	
	private LinearLayout mDialogLayout;
	Button mCloseButton;
	Context context;
	
	DisplayImageOptions mOptions;
	
	/**
	 * Grows with each jsonRead call and is never cleared here; setData shows only its first three
	 * entries.
	 */
	private ArrayList<ListItem> mItems = new ArrayList<ListItem>();
	BitmapFactory mBitmapFactory;
	
	/**
	 * Set only by the (Activity, int) constructor; the loader and the item views use it.
	 */
	public Activity activity;
	
	
	public MoreDialog(Context context) {
		super(context);
		this.context = context;
		
	}
	
	public MoreDialog(Activity activity,int theme){
		super(activity, theme);
		this.activity = activity;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;		
		
		// Empty URIs and failed loads both show the neterror drawable, and images are cached on
		// disk only, not in memory.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.neterror)
				.showImageOnFail(R.drawable.neterror)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		
		setContentView(R.layout.moredialog);
		
		// The task's onPostExecute is posted to the main thread, so it runs after this constructor
		// returns, when mDialogLayout below is already set. setContentView must come before both.
		new JsonListLoader().execute("");
		
		mDialogLayout = (LinearLayout)findViewById(R.id.dialoglayout);
		mCloseButton = (Button) findViewById(R.id.dialogmiss);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});		
		
	}
	
	private class JsonListLoader extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			// isOK becomes false on any failure to open or read the private file, including when
			// the file is absent.
			boolean isOK = true;
			String jsonstring = "" ;
			try {
				FileInputStream ins = activity.openFileInput("morelist.json");				
				jsonstring = JsonHandle.convertStreamToString(ins);
			} catch (Exception e) {
				isOK = false;
			}
			// Fall back to the bundled asset when no downloaded list exists
			if (!isOK) {
				jsonstring = "";
				StringBuilder sb = new StringBuilder();
				String str = null;
				BufferedReader bf;
				try {
					bf = new BufferedReader(new InputStreamReader(activity
							.getAssets().open("morelist.json")));
					// Lines are joined without separators, which JSON parsing does not need.
					while ((str = bf.readLine()) != null) {
						sb.append(str);
					}
					bf.close();
					jsonstring = sb.toString();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// If both sources fail, an empty string goes to jsonRead, where parsing fails and no
			// items are added.
			return jsonstring;
		}
		protected void onPostExecute(String jsonstring){
		
		jsonRead(jsonstring);
		setData();
		}
	}
	
	public void jsonRead(String jsonstring){
		JSONArray json;
		
		try {
			json = new JSONArray(jsonstring);
			// Each element needs all four string keys. A missing key throws JSONException, which
			// ends the loop but keeps the items already added.
			for (int i = 0; i < json.length(); i++) {
				
				JSONObject j = json.getJSONObject(i);
				
				String name = j.getString("name");
				String logo = j.getString("logo");
				String code = j.getString("code");
				String text = j.getString("text");
				
				ListItem item = new ListItem();
				
				item.name = name;
				item.logo = logo;
				item.code = code;
				item.text = text;
				mItems.add(item);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setData(){
		// For example, five parsed items give three rows, two give two, and none give no rows.
		for (int i = 0; i < 3 && i < mItems.size();i++) {
			MoreDialogView item = new MoreDialogView();
			
			ImageLoader.getInstance().displayImage(mItems.get(i).logo, item.mLogo, mOptions);
			ImageLoader.getInstance().displayImage(mItems.get(i).code, item.mCode, mOptions);
			item.mName.setText(mItems.get(i).name);
			item.mText.setText(mItems.get(i).text);
			mDialogLayout.addView(item.mDialogView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	private class MoreDialogView{
		public View mDialogView;
		public ImageView mLogo;
		public TextView mName;
		public TextView mText;
		public ImageView mCode;
		
		public MoreDialogView(){
			// The row is inflated without a parent, so its layout params are set here; each row
			// gets the same weight of 1.0 inside mDialogLayout.
			mDialogView = LayoutInflater.from(activity).inflate(R.layout.moredialogview, null);
			mDialogView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					1.0f));
			viewfinder();
		}
		
		public void viewfinder(){
			mLogo = (ImageView) mDialogView.findViewById(R.id.more_logo);
			mCode = (ImageView) mDialogView.findViewById(R.id.more_code);
			mName = (TextView) mDialogView.findViewById(R.id.more_name);
			mText = (TextView) mDialogView.findViewById(R.id.more_text);
		}
	}
	
	private class ListItem{
		String name;
		String logo;
		String code;
		String text;
	}
	
	

}
