package cmhb.vip.utils.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result or the end of a recognition, read from the JSON the Baidu speech SDK sends with its events.
 */
public class RecognitionResult {
    private final String origin;
    private final JSONObject json;

    RecognitionResult(String origin) {
        this.origin = origin;
        // Parsed once. A null or unreadable event gives an empty object, so every getter falls
        // back to its default.
        this.json = parseJson(origin);
    }

    /** The event's JSON, empty when there is none or it can't be read. */
    static JSONObject parseJson(String params) {
        try {
            return new JSONObject(params == null ? "{}" : params);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String[] getResults() {
        JSONArray array = json.optJSONArray("results_recognition");
        // A missing array gives an empty result, never null.
        String[] results = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < results.length; i++) {
            results[i] = array.optString(i);
        }
        return results;
    }

    public boolean isFinalResult() {
        return "final_result".equals(json.optString("result_type"));
    }

    public boolean isNluResult() {
        return "nlu_result".equals(json.optString("result_type"));
    }

    public boolean hasError() {
        // A missing "error" reads as 0, so such an event counts as no error.
        return getError() != 0;
    }

    public int getError() {
        return json.optInt("error");
    }

    public int getSubError() {
        return json.optInt("sub_error");
    }

    public String getDesc() {
        return json.optString("desc");
    }

    @Override
    public String toString() {
        // The event's text as received; null when the event had none.
        return origin;
    }
}
