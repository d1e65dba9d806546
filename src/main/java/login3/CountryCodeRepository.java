/*
 * Loads the bundled country list asset as JSON and maps it into Country objects for country
 * selection. loadCountryJson reads and parses the asset into a static cache, and getCountries
 * calls it whenever that cache is empty before building one Country per entry. A read or parse
 * failure leaves the cache null, so getCountries returns an empty list and the next call tries
 * again.
 */
package login3;

import android.content.Context;
import android.content.res.AssetManager;

import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryCodeRepository {
    private static CountryCodeRepository instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static CountryCodeRepository getInstance() {
        if (instance == null) {
            instance = new CountryCodeRepository();
        }
        return instance;
    }

    /**
     * Lines are joined with no separators, which does not affect JSON parsing; an IOException ends
     * reading early and returns whatever was read up to that point.
     */
    private String readStreamToString(InputStream in) {
        BufferedReader reader = null;
        StringBuilder inString = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = reader.readLine()) != null) {
                inString.append(line);
            }
        } catch (IOException e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }

            }
        }
        return inString.toString();
    }

    /**
     * Builds a new list on each call. Each entry must have cn and pcc, while mcc and alpha2 are
     * optional; the first malformed entry stops the loop, so only the countries before it are
     * returned.
     */
    public ArrayList<Country> getCountries(Context context) {
        ArrayList<Country> result = new ArrayList<>();
        if (countryJson == null) loadCountryJson(context);
        if (countryJson != null) {
            int size = countryJson.length();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject obj = countryJson.getJSONObject(i);
                    Country country = new Country();
                    country.setCountry(obj.getString("cn"));
                    country.setCode(obj.getString("pcc"));
                    if (obj.has("mcc"))
                        country.setMcc(obj.getString("mcc"));
                    if (obj.has("alpha2"))
                        country.setCountry_s(obj.getString("alpha2"));
                    result.add(country);
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }

            }
        }
        return result;
    }

    /**
     * Static, so every caller shares the parsed array, and once parsing succeeds the asset is
     * never read again.
     */
    private static JSONArray countryJson;

    public JSONArray loadCountryJson(Context context) {
        if (countryJson == null) {

            String json = "";
            AssetManager ass = context.getAssets();
            try {
                // If the asset can't be opened, json stays empty and fails to parse, which leaves
                // countryJson null.
                json = readStreamToString(ass.open("sdk_country_cc_mcc.json"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                countryJson = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return countryJson;
    }
}
