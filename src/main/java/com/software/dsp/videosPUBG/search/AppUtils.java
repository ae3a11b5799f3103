/*
 * Static helpers for the search screens: fetching and parsing a JSON document from a URL, showing
 * and dismissing progress dialogs, checking permissions and connectivity, storing a derived API
 * key in Constants, and a blank test that the adapters apply to page tokens and database handles.
 */
package com.software.dsp.videosPUBG.search;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils 
{
	/**
	 * Appends one char per read() until read() returns -1, so all remaining input is returned, and
	 * an empty source gives an empty string.
	 */
	public static String readText(final Reader reader) throws IOException
	{
		StringBuilder stringBuffer = new StringBuilder();
		int c;
		while(true) 
		{
			c = reader.read();
			if(c == -1) 
			{
				break;
			}
			stringBuffer.append((char)c);
		}
		return stringBuffer.toString();
	}

	public static JSONObject fetchJson(final String jsonUrl) throws IOException, JSONException 
	{      
		final InputStream stream = new URL(jsonUrl).openStream();
		try
		{
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream, Charset.forName("UTF-8")));
			String text = readText(reader);
			return new JSONObject(text);
		}
		finally 
		{
			// Runs even when reading fails or the text is not valid JSON, so the stream is closed
			// before the exception reaches the caller.
			stream.close();
		}
	}

	public static void dismissDialog(ProgressDialog dialog)
	{
		if (dialog != null) 
		{
			dialog.dismiss();
		}
	}

	public static void showDialog(ProgressDialog dialog, String message)
	{
		// There is no null check here, unlike dismissDialog, so callers must pass an existing
		// dialog.
		dialog.setCancelable(true);
		dialog.setMessage(message);
		dialog.show();
	}
	
	/* replaces the matches of a pattern in a string and stores the result as the api key */
	public static void replaceAndStore(final String word, final String replacement)
 	{
		// The replacement parameter is used as the regular expression, so any metacharacters in it
		// match as patterns rather than literally.
		Constants.apiKey = word.replaceAll(replacement, Constants.apostropheReplacement);
	}

	public static boolean isNetworkAvailable(Activity activity) {
		// Either missing permission returns false before connectivity is queried; a null active
		// network also gives false.
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE) !=
				PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager)
				activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	public static boolean isBlank( Object o ) 
	{
		if (o == null) return true;
		if (o instanceof String)
		{
			String s = (String)o;
			// A string is blank when its trimmed text equals Constants.apostropheReplacement.
			return Constants.apostropheReplacement.equals(s.trim());
		}
		if (o instanceof Boolean)
		{
			return false;
		}
		if (o instanceof Character)
		{
			return Character.isWhitespace((Character)o);
		}
		if (o instanceof Number)
		{
			/* numbers are never blank */
		}
		// Any other non-null object, such as a database handle, is never blank, so isBlank(db)
		// only rejects null.
		return false;
	}
}
