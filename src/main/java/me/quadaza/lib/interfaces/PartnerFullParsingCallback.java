package me.quadaza.lib.interfaces;

import me.quadaza.lib.base.Api;
import me.quadaza.lib.base.__ApiObjectBase;

import org.json.JSONObject;

/**
 * work returns an __ApiObjectBase built from jObject, using the api that is parsing it.
 */
public interface PartnerFullParsingCallback {

    /**
     * Work for change
     * @param api current api
     * @param jObject information
     *
     * @return new object
     */
    __ApiObjectBase work(Api api, JSONObject jObject);

    /**
     * Receives the JSON object for the current profile after it changed.
     */
    void informationAboutMeWasChanged(JSONObject jCurrentObject);

}
