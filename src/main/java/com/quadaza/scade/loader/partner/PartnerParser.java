/*
 * A single shared handler for the partner-specific parts of API answers and pushes. For AUTH
 * answers it reads the optional call object and turns accepted or timed-out calls into an
 * ApiObjectCall. Every other Api id yields null, as does an AUTH answer without a call. Push types
 * FAVORITE and LIKES map to their push objects, and any other type maps to null.
 */
package com.quadaza.scade.loader.partner;

import com.quadaza.scade.loader.partner.push.ApiObjectPushFavorite;
import com.quadaza.scade.loader.partner.push.ApiObjectPushLike;

import me.quadaza.lib.push.PushPartnerCallback;
import me.quadaza.lib.push.__Push;
import me.quadaza.lib.ApiObjectCall;
import me.quadaza.lib.JsonParser;
import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.PartnerFullParsingCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class PartnerParser implements PartnerFullParsingCallback, PushPartnerCallback {
    
    private static PartnerParser instance = null;

    public static PartnerParser getInstance() {
        if (instance == null) instance = new PartnerParser();
        return instance;
    }

    //----------
    // PartnerFullParsingCallback callback. All incoming information
    @Override
    public __ApiObjectBase work(final Api id, final JSONObject partner) {
        __ApiObjectBase ret = null;
        switch(id){
            case AUTH:
                JSONObject jObj = JsonParser.getJsonObject(partner, "call");
                try {
                    // A missing call object is mapped to the no_call case. An unknown type string
                    // falls through with ret still null. A call object lacking type throws
                    // JSONException, which is printed and also leaves null.
                    switch(jObj == null ? "no_call" : jObj.getString("type")){
                        case "call_accepted":
                        case "time_over":
                            ret = new ApiObjectCall(jObj);
                            break;
                        case "no_call": break;
                    }
                } catch (JSONException e) { e.printStackTrace(); }
                break;
            default:
        }
        return ret;
    }

    @Override
    public __Push workPush(String type, JSONObject partner) {
        __Push ret = null;
        switch (type) {
            case "FAVORITE":
                ret = new ApiObjectPushFavorite(partner);
                break;
            case "LIKES":
                ret = new ApiObjectPushLike(partner);
                break;
            default:
        }
        return ret;
    }

    @Override
    public void informationAboutMeWasChanged(final JSONObject partner) {
        //TODO reload information about me
    }
}
