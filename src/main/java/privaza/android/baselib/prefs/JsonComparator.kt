package privaza.android.baselib.prefs

import org.json.JSONObject

/**
 * Compares JSON objects by their properties.
 */
object JsonComparator {

    /**
     * True when both objects hold the same keys with the same values as text, in any order; two
     * missing objects count as equal, one missing object does not.
     */
    @JvmStatic
    fun isSameProperties(first: JSONObject?, second: JSONObject?): Boolean {
        if (first == null || second == null) return first == null && second == null
        if (first.length() != second.length()) return false
        for (key in first.keys()) {
            if (!second.has(key) || first.opt(key)?.toString() != second.opt(key)?.toString()) return false
        }
        return true
    }
}
