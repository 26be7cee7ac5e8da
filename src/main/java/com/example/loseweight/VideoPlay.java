/*
 * Plays a video from the intent extras url, type, num and mark. It first tries an m3u8 URL built
 * from the id and type. If mark is "continue", playback resumes from the position stored under
 * "time" in the "test" preferences. On the first playback error, the error listener asks the
 * mobile JSON API for an mp4 URL and restarts playback with it. onPause stores url, type, num and
 * the current position so a later launch can resume.
 */
package com.example.loseweight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

public class VideoPlay extends Activity {
	String url;
	String type;
	String num;
	String mark;
	VideoView video;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	String format;
	int ts;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		// getMp4 does blocking network I/O inside the error callback; the permissive thread policy
		// keeps StrictMode from rejecting that on API levels above 9.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The extras must be present and must include "mark"; otherwise the calls below throw a
		// NullPointerException.
		Bundle bundle = this.getIntent().getExtras();

		url = bundle.getString("url");
		type = bundle.getString("type");
		num = bundle.getString("num");
		mark = bundle.getString("mark");

		String m3u8Url = getM3u8Url(url, type);
		Uri uri = Uri.parse(m3u8Url);
		video = (VideoView) findViewById(R.id.video);
		sharedPreferences = this.getSharedPreferences("test", Activity.MODE_WORLD_READABLE);
		if (mark.equals("continue")) {

			// ts stays 0 unless mark is "continue", so other launches start from the beginning.
			ts = sharedPreferences.getInt("time", 0);
		}

		format = "m3u8";
		videoPlay(uri);
		
		// On an m3u8 playback error, fall back to the mp4 stream
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no error dialog.
				// Returning false lets VideoView's default error handling run.
				if(format.equals("m3u8"))
				{   
					format = "mp4";
					String mp4Url = getMp4(url);
					Uri uri = Uri.parse(mp4Url);
					videoPlay(uri);
					return true;
				}
				else {
					return false;
				}
			}
		});
	}

	public void videoPlay(Uri uri) {
		video.setMediaController(new MediaController(VideoPlay.this));
		video.setVideoURI(uri);
		video.requestFocus();
		// The stored offset in milliseconds is applied before start, so the mp4 fallback also
		// resumes at ts.
		video.seekTo(ts);
		video.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		editor = sharedPreferences.edit();
		// This local ts shadows the field, so the field keeps its old value and the position is
		// only persisted.
		int ts = video.getCurrentPosition();
		editor.putString("url", url);
		editor.putString("type", type);
		editor.putString("num", num);
		editor.putInt("time", ts);
		editor.commit();

	}

	public String getM3u8Url(String url, String type) {
		String m3u8url = null;
		String m3u8url_a = "http://v.you.com/player/getRealM3U8/vid/";
		String m3u8url_b = "/type/";
		String m3u8url_c = "/ts/";
		Date date = new Date();
		long time = date.getTime();
		// Taking the first ten digits of the 13-digit millisecond count equals dividing by 1000,
		// which gives seconds.
		String timestamp = String.valueOf(time).substring(0, 10);
		String m3u8url_d = "/useKeyframe/0/video.m3u8";
		m3u8url = m3u8url_a + url + m3u8url_b + type + m3u8url_c + timestamp
				+ m3u8url_d;
		return m3u8url;
	}

	public String getMp4(String youkuId) {
		String requesturl = String.format("http://api.3g.youku.com/layout/phone2_1/play?point=1&id=%s"+
				"&pid=YOUR_PID&format=4&language=guoyu&audiolang=1&guid=YOUR_GUID&ver=2.3.1"+
				"&network=WIFI",youkuId);
		String response = getContent(requesturl);
		String s = "";
		try {
			// It uses the url of the first element of results.3gphd. Any missing key, an empty
			// array, or non-JSON text such as getContent's error string yields "".
			s = new JSONObject(response).getJSONObject("results").getJSONArray("3gphd").getJSONObject(0).getString("url");
		} catch (Exception e) {
			s = "";
		}
		return s;
	}
    
    /**
     * This works like Util.getContent but also prints the stack trace before returning the error
     * text.
     */
    public static String getContent(String strUrl){
		BufferedReader br = null;
		try {
			URL url = new URL(strUrl);
			br = new BufferedReader(new InputStreamReader(url
					.openStream()));
			String s = "";
			StringBuffer sb = new StringBuffer("");
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
		}
    	return "error open url:" + strUrl;
    }
}
