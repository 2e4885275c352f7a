/*
 * Keeps a process-wide cache of sticker packs, keyed by pack name, and builds sticker URLs from
 * it. checkNewStickers picks the path: a newer server version queues a request on the class's own
 * handler thread, and on success that path saves the version and reloads the cache from
 * preferences; otherwise the cache is filled straight from preferences. Preferences hold the packs
 * as a hex string of parceled StickerPack records, which fillHash reads back in sequence. The
 * static host is set in fillHash and shared by every path builder, so those depend on fillHash
 * having run.
 */
package com.quadaza.scade.ui.view.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.loader.custom.CustomApiRestUpdateStickers;

import java.util.HashMap;
import java.util.Map;

import me.quadaza.custom.utils.Crypto;
import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.interfaces.RestRequestDone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public final class Sticker extends HandlerThread implements Handler.Callback, RestRequestDone {

	/**
	 * Message codes for the handler; each is sent as its ordinal and mapped back with values() in
	 * handleMessage.
	 */
	enum State {
		CHECK_CONFIG,
		LOADING_DONE
	}

	/**
	 * One pack: display name, URL prefix, cover file name and a map from sticker id to file name;
	 * its parcel form is what fillHash reads back from preferences.
	 */
	public static class StickerPack implements Parcelable {
		public final String name;
		public final String prefix;
		public final String cover;
		public final HashMap stickers;

		public StickerPack(JSONObject source) throws JSONException {
			this.name = source.getString("name");
			// The leading slash is added only here; the parcel constructor reads the prefix as
			// stored, so a round trip adds no second slash.
			this.prefix = "/" + source.getString("prefix");
			this.cover = source.getString("cover_filename");

			JSONArray stickerArray = source.getJSONArray("sticker_list");
			stickers = new HashMap(stickerArray.length());
			for (int i=0; i<stickerArray.length(); i++) {
				JSONObject sticker = stickerArray.getJSONObject(i);
				// Keys are the ids boxed as Integer, so lookups such as getFullPath must pass an
				// Integer.
				stickers.put(sticker.getInt("id"), sticker.getString("filename"));
			}

		}

		public StickerPack(Parcel in) {
			this.name = in.readString();
			this.prefix = in.readString();
			this.cover = in.readString();
			stickers = in.readHashMap(String.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written in the same order the Parcel constructor reads them; changing one
			// side without the other breaks every stored pack.
			dest.writeString(name);
			dest.writeString(prefix);
			dest.writeString(cover);
			dest.writeMap(stickers);
		}

		public static final Parcelable.Creator<StickerPack> CREATOR = new Parcelable.Creator<StickerPack>() {
			@Override
			public StickerPack createFromParcel(Parcel source) {
				return new StickerPack(source);
			}

			@Override
			public StickerPack[] newArray(int size) {
				return new StickerPack[size];
			}
		};
	}

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static Sticker instance = null;

	private HashMap<String, StickerPack> stickerMap = new HashMap();
	private Handler handler;
	private int version;

    private static String host;

	Sticker() {
		super("Sticker");
		// The thread must be started before getLooper, which waits until the looper exists; the
		// handler then runs handleMessage on this thread.
		start();
		handler = new Handler(getLooper(), this);
	}

	public static Sticker getInstance() {
		if (instance == null) {
			instance = new Sticker();
		}
		return instance;
	}

	public static synchronized void checkNewStickers(int version) {
		// The stored version defaults to 0. Example: stored 3 and server 4 sends CHECK_CONFIG,
		// while server 3 only reloads from preferences.
		if (version > ScadePref.STICKERS_VERSION.getInt(0)) {
			getInstance().version = version;
			getInstance().handler.sendEmptyMessage(State.CHECK_CONFIG.ordinal());
		} else {
			// On this branch the cache is filled on the caller's thread, not the handler thread.
			getInstance().fillHash();
		}
	}

	public static boolean isPathForSticker(String path) {
		return path.contains("sticker");
	}

	public static boolean isPathForPhotos(String path) {
		// Needs an http prefix, which https also matches, and a .jpg ending in any letter case.
		return path.startsWith("http") && path.toLowerCase().endsWith(".jpg");
	}

	public static String convertPath(String path) {
		if (isPathForSticker(path)) {
			if (path.startsWith("sticker://")) {
				path = path.replace("sticker://", "http://" + host + "/");
			}
			return path;
		} else {
			throw new IllegalArgumentException(path + " is not url for sticker");
		}
	}

	public static synchronized int getPacksCount() {
		return getInstance().stickerMap.size();
	}

	/**
	 * Create path for sticker
	 *
	 * @param path - http://&lt;stickers host&gt;/testpack1/1.jpg
	 * @return sticker://testpack1/1.jpg
	 */
	public static String createPath(String path) {
		// String.replace changes every occurrence, so each "http" in the path becomes "sticker".
		return path.replace("http", "sticker").replace(host + "/", "");
	}

	public static String getCoverFullPath(int index) {
		StickerPack sticker = getByIndex(index);
		return "http://" + host + sticker.prefix + sticker.cover;
	}

	public static String getCoverTag(int position) {
		return getByIndex(position).name;
	}

	/**
	 * Position follows HashMap iteration order, so an index maps to the same pack only while the
	 * map is unchanged; an index outside 0 to getPacksCount() - 1 returns null.
	 */
	public static StickerPack getByIndex(int index) {
		int count = -1;
		for (Map.Entry<String, StickerPack> pair : getInstance().stickerMap.entrySet()) {
			count++;

			if (count == index) {
				return pair.getValue();
			}
		}
		return null;
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (State.values()[msg.what]) {
			case CHECK_CONFIG:
				// The request reports back through restOperationDone, with this instance as its
				// callback.
				new CustomApiRestUpdateStickers().build(this);
				break;
		}
		return false;
	}

	public String getFullPath(StickerPack pack, Object index) {
		// Joins host, the slash-led prefix and the file name with no separator added between
		// prefix and file name.
		return "http://" + host + pack.prefix + pack.stickers.get(index);
	}

	private void fillHash() {
        host = ScadePref.STICKERS_HOST.getStr();
		Parcel parcel = Parcel.obtain();
		byte[] bytes = Crypto.hexStringToByteArray(ScadePref.STICKERS.getStr(""));
		// The hex string is decoded back into raw parcel bytes, and the position is rewound so
		// reading starts at the first pack.
		parcel.unmarshall(bytes, 0, bytes.length);
		parcel.setDataPosition(0);

		while (true) {
			StickerPack pack = StickerPack.CREATOR.createFromParcel(parcel);
			// Reading stops at the first pack whose name comes back null. Packs are added to what
			// the map already holds, and a pack with an existing name replaces the older one.
			if (pack != null && pack.name != null) {
				stickerMap.put(pack.name, pack);
			} else {
				break;
			}
		}
		parcel.recycle();
	}

	@Override
	public void restOperationDone(Enum id, ApiRestAnswer result) {
		// A null answer is the success case; the version is saved only then, so a failed download
		// is checked again later.
		if (result.answer == null) {
			ScadePref.STICKERS_VERSION.set(version);
			fillHash();
			handler.sendEmptyMessage(State.LOADING_DONE.ordinal());
		} else {
			// On any other answer the check is queued again after 10 seconds, and this repeats
			// until one succeeds.
			handler.sendEmptyMessageDelayed(State.CHECK_CONFIG.ordinal(), DateUtils.SECOND_IN_MILLIS * 10);
		}
	}

}
