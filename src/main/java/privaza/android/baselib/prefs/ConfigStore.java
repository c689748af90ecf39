package privaza.android.baselib.prefs;

import java.util.HashMap;

/**
 * Settings read once from the config and kept for the rest of the run.
 */
public class ConfigStore {

    private static ConfigStore instance;
    private final HashMap<String, Object> values = new HashMap<>();

    public static synchronized ConfigStore getInstance() {
        if (instance == null)
            instance = new ConfigStore();
        return instance;
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }
}
