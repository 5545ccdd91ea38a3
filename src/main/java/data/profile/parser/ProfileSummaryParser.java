package data.profile.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import tw.com.velrenia.data.ProfileSummaryData;

/**
 * Reads the profile JSON of the account provider.
 */
public class ProfileSummaryParser {

    /**
     * @return the profile, or null when json is null or not a profile object
     */
    public ProfileSummaryData parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ProfileSummaryData.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
