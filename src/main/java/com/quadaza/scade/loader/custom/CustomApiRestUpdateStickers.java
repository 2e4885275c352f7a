/*
 * Downloads the sticker configuration from the stored path and rebuilds each sticker pack from
 * JSON. It saves the packs and host name in preferences instead of returning them, so parse always
 * returns null.
 */
package com.quadaza.scade.loader.custom;

import android.os.Parcel;

import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.ui.view.cache.Sticker;

import me.quadaza.custom.utils.Crypto;
import me.quadaza.lib.ApiRestBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

@Keep
public final class CustomApiRestUpdateStickers extends ApiRestBase{

    public CustomApiRestUpdateStickers() {
        setURL("", ScadePref.STICKER_CONFIG_PATH.getStr());
    }

    @Override
    public Enum getId() {
        return CustomApi.Stickers;
    }

    @Override
    public Object parse(final String rootStr) throws JSONException, InterruptedException {
        final JSONObject root = new JSONObject(rootStr);
        final JSONArray stickers = root.getJSONArray("stickers");
        // Each pack writes itself into one shared parcel in array order, so reading them back must
        // follow the same order.
        final Parcel p = Parcel.obtain();
        for(int i=0; i<stickers.length(); i++){ new Sticker.StickerPack(stickers.getJSONObject(i)).writeToParcel(p, 0);}
        ScadePref.STICKERS_HOST.set(root.getString("hostname"));
        // Stored as the hex of the marshalled parcel bytes.
        ScadePref.STICKERS.set(Crypto.hex(p.marshall()));
        // Recycled only after marshall, since the parcel must not be used once it is back in the
        // pool.
        p.recycle();
        return null;
    }
}
