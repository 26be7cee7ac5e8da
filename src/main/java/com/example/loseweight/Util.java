/*
 * Static helpers for network playback. One checks connectivity. One builds an m3u8 playlist URL
 * from a video id, a type and the current time in seconds. The others fetch a page as a single
 * string and pull the first "3gphd" entry's url out of the JSON reply, falling back to an empty
 * string.
 */
package com.example.loseweight;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public class Util {
	

	/**
	 *
	 * 判断网络
	 *
	 * @return 当前连接可用(true) 连接不可用(false)
	 *
	 */
	public static boolean checkConnectivity(Context mContext) {
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 判断是否连接上网络
        NetworkInfo info = conMgr.getActiveNetworkInfo();

        // It returns false if there is no active network, the network is neither connected nor
        // connecting, or the network is unavailable. A network that is still connecting counts as
        // connected.
        if (info == null) {
            return false;
        }
        if (!info.isConnectedOrConnecting()) {
            return false;
        }
        if (!info.isAvailable()) {
            return false;
        }
        return  true;
	}

	public static String getM3u8Url(String url, String type){
		String m3u8url = null;
		String m3u8url_a = "http://v.youku.com/player/getRealM3U8/vid/";
		String m3u8url_b = "/type/";
		String m3u8url_c = "/ts/";
		// Milliseconds divided by 1000 gives whole seconds, which are inserted after "/ts/".
		long timestamp = System.currentTimeMillis()/1000;
		String m3u8url_d = "/useKeyframe/0/video.m3u8";
		m3u8url = m3u8url_a+url+m3u8url_b+type+m3u8url_c+timestamp+m3u8url_d;
		return m3u8url;
	}

    public static String getMp4(String youkuId) {
		String requesturl = String.format("http://api.3g.youku.com/layout/phone2_1/play?point=1&id=%s"+
				"&pid=YOUR_PID&format=4&language=guoyu&audiolang=1&guid=YOUR_GUID&ver=2.3.1"+
				"&network=WIFI",youkuId);
		// On failure getContent returns an error text instead of JSON, so the parse below throws
		// and the method returns "".
		String response = getContent(requesturl);
		String s = "";
		try {
			s = new JSONObject(response).getJSONObject("results").getJSONArray("3gphd").getJSONObject(0).getString("url");
		} catch (Exception e) {
			s = "";
		}
		return s;
    }
    
    public static String getContent(String strUrl){
		BufferedReader br = null;
		try {
			URL url = new URL(strUrl);
			br = new BufferedReader(new InputStreamReader(url
					.openStream()));
			String s = "";
			StringBuffer sb = new StringBuffer("");
			// readLine drops line breaks, so the lines are joined with no separator.
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			return sb.toString();
		} catch (Exception e) {
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
		}
    	// This is reached only after an exception. The result then starts with "error open url:",
    	// not with the response body.
    	return "error open url:" + strUrl;
    }
    
    
}
