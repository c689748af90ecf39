/*
 * Describes one store the app can switch to: its app id, display name, key fields, language list,
 * domain and SDK key, all in public fields that the setters simply overwrite. Only app_id and name
 * have getters, so the rest are read through the fields. Being Serializable, a whole store can be
 * put into a Bundle or Intent extra as one value.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A store the app can switch to.
 */
public class StoreModel implements Serializable {

    public String app_id;
    public String name;
    public String api_key;
    public String clevertap_token;
    public String clevertap_account_id;
    public String languages;
    public String domain;
    public String sdkApiKey;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setApi_key(String api_key) {
        this.api_key = api_key;
    }

    public void setClevertap_token(String clevertap_token) {
        this.clevertap_token = clevertap_token;
    }

    public void setClevertap_account_id(String clevertap_account_id) {
        this.clevertap_account_id = clevertap_account_id;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSdkApiKey(String sdkApiKey) {
        this.sdkApiKey = sdkApiKey;
    }


    /**
     * Anything that turns a store into text shows its name; with no name set this returns null.
     */
    @Override
    public String toString() {
        return name;
    }
}
