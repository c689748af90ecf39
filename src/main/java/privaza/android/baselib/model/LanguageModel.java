/*
 * Holds one shop language and converts it to the JSON entry form that the language list uses.
 */
package privaza.android.baselib.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A language the shop is translated into.
 */
public class LanguageModel implements Serializable {

    public String name;
    public String country_code;
    public String language_namespace;
    public String source_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getLanguage_namespace() {
        return language_namespace;
    }

    public void setLanguage_namespace(String language_namespace) {
        this.language_namespace = language_namespace;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }


    /**
     * The language as an entry of the shop's language list (value, label, language_namespace,
     * source_type), the form the chosen language is saved in.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, so a missing country_code or name leaves out
            // value or label.
            json.put("value", country_code);
            json.put("label", name);
            // putOpt does nothing when the value is null, so unset optional fields are left out;
            // for name English, country_code en and no namespace or source type, the result is
            // {"value":"en","label":"English"}.
            json.putOpt("language_namespace", language_namespace);
            json.putOpt("source_type", source_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
