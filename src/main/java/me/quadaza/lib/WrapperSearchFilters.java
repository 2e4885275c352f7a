/*
 * Keeps the user's search filters in ApiPref entries and turns them into a form-encoded query for
 * saving. install records which filter keys the server supports and then calls update, which
 * copies the gender, distance and age values from a server JSON object into the preferences. The
 * public getters and setters read and change those same entries. compileString reads them back,
 * and save sends that string through ApiRestChangeSearchFilters with the caller's callback.
 */
package me.quadaza.lib;

import java.util.HashSet;

import me.quadaza.lib.interfaces.RestRequestDone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;

@Keep
public final class WrapperSearchFilters {

	/**
	 * Stores the "exist" keys as a set before update fills in the values, so isGenderSupported can
	 * test membership.
	 */
	static void install(JSONObject o) throws JSONException {
		JSONArray exist = JsonParser.getJsonArray(o, "exist");
		HashSet<String> existSet = new HashSet<String>(exist.length());
		for(int i=0;i<exist.length();i++) {
			existSet.add(exist.getString(i));
		}
		ApiPref.FILTER_EXIST.set(existSet);

        update(o);
	}

    static void update(JSONObject o) throws JSONException {
        JSONArray gender = JsonParser.getJsonArray(o, "gender");
        // Two entries turn both genders on; otherwise only the first entry counts, so ["Female"]
        // sets female true and male false, and an empty array makes getString(0) throw
        // JSONException.
        if (gender.length() == 2) {
            ApiPref.FILTER_FEMALE.set(true);
            ApiPref.FILTER_MALE.set(true);
        } else {
            ApiPref.FILTER_FEMALE.set("Female".equals(gender.getString(0)));
            ApiPref.FILTER_MALE.set("Male".equals(gender.getString(0)));
        }

        ApiPref.FILTER_DISTANCE.set(JsonParser.getDouble(o, "distance"));
        ApiPref.FILTER_AGE_FROM.set(JsonParser.getInt(o, "age_from"));
        ApiPref.FILTER_AGE_TO.set(JsonParser.getInt(o, "age_to"));
    }

	@Keep
	public static boolean isGenderSupported() {
		return ApiPref.FILTER_EXIST.getSet().contains("gender");
	}

	@Keep
	public static void changeAges(int aFrom, int aTo) {
		ApiPref.FILTER_AGE_FROM.set(aFrom);
		ApiPref.FILTER_AGE_TO.set(aTo);
	}

	@Keep
	public static boolean isSetFemale() {
		return ApiPref.FILTER_FEMALE.getBool(false);
	}

	@Keep
	public static void setSetFemale(boolean isSetFemale) {
		ApiPref.FILTER_FEMALE.set(isSetFemale);
	}

	@Keep
	public static boolean isSetMale() {
		return ApiPref.FILTER_MALE.getBool(false);
	}

	@Keep
	public static void setSetMale(boolean isSetMale) {
		ApiPref.FILTER_MALE.set(isSetMale);
	}

	@Keep
	public static float getDistanceMi() {
		return ApiPref.FILTER_DISTANCE.getFloat();
	}

	@Keep
	public static void setMaxDistance() {
		// The maximum is the fixed value 100, in the same unit setDistance takes.
		setDistance(100);
	}

	@Keep
	public static void setDistance(double distance_in_mi) {
		ApiPref.FILTER_DISTANCE.set(distance_in_mi);
	}

	@Keep
	public static int getAgeFrom() {
		return ApiPref.FILTER_AGE_FROM.getInt();
	}

	@Keep
	public static int getAgeTo() {
		return ApiPref.FILTER_AGE_TO.getInt();
	}
	
	@Keep
	public static void save(RestRequestDone callback) {
		new ApiRestChangeSearchFilters(compileString())
		.build(callback);
	}

	/**
	 * Each parameter ends with "&", the last one included. With gender supported, only female set,
	 * distance 100 and ages 18 to 30, the result is
	 * "gender[]=Female&distance=100.0&age_from=18&age_to=30&".
	 */
	@Keep
	public static String compileString() {
		StringBuilder sb = new StringBuilder();
		// Gender parameters are left out entirely when the server did not list "gender" among its
		// supported keys.
		if(isGenderSupported()) {
			if(isSetFemale()) {
				sb.append("gender[]=Female&");
			}
			if(isSetMale()) {
				sb.append("gender[]=Male&");
			}
		}
		
		sb.append("distance=")
		.append(getDistanceMi())
		.append("&")
		.append("age_from=")
		.append(getAgeFrom())
		.append("&")
		.append("age_to=")
		.append(getAgeTo())
		.append("&");
		return sb.toString();
	}
}
