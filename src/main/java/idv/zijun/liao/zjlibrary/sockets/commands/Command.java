/*
 * Base type for commands that SocketService writes. It holds an integer code, the given params
 * copied into a JSONObject, and optional CommandOptions. Each subclass builds the text for the
 * wire in getPayload, and can Base64-encode it with encode2Base64.
 */
package idv.zijun.liao.zjlibrary.sockets.commands;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Command {

	public static class CommandOptions {
		public int type;
		public int version;
		/**
		 * These params belong to the options and are kept apart from the command's own params.
		 */
		public HashMap<String, Object> params = new HashMap<>();
	}

	protected int mCommand;
	protected JSONObject mData;
	protected CommandOptions mOptions;

	protected Command(int command, HashMap<String, Object> params) {
		mCommand = command;

		// With null or empty params, mData stays null, and subclasses reading it in getPayload
		// must allow for that.
		if (params != null && params.size() > 0) {
			mData = new JSONObject();

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// A rejected entry is skipped and the rest are still added, in both constructors.
				try {
					mData.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected Command(int command, HashMap<String, Object> params, @NonNull CommandOptions options) {
		mCommand = command;

		if (params != null && params.size() > 0) {
			mData = new JSONObject();

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				try {
					mData.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// With the first constructor, mOptions stays null.
		mOptions = options;
	}

	protected static String encode2Base64(@NonNull String text) {
		// DEFAULT wraps lines at 76 characters and ends with a newline, the line terminator
		// SocketClientService reads up to.
		return new String(Base64.encode(text.getBytes(), Base64.DEFAULT));
	}

	public abstract String getPayload();

}
