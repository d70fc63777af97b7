package configvalues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Part of the Remote Config stand-in (Firebase Remote Config is not served): one set of parameter
 * values with the time it was fetched.
 */
public final class ConfigSnapshot {
    public static final Date DEFAULT_DATE = new Date(0L);
    public final JSONObject values;
    public final Date fetchTime;
    public final JSONArray experiments;
    public final JSONObject personalization;

    public ConfigSnapshot(JSONObject values, Date fetchTime, JSONArray experiments, JSONObject personalization) throws JSONException {
        // A copy, so later changes to the caller's object do not change the stored values.
        this.values = new JSONObject(values.toString());
        this.fetchTime = fetchTime;
        this.experiments = experiments;
        this.personalization = personalization;
    }
}
