// Stand-in for Google Places (served only as 6.x, which does not link here): one address part and its types.
package com.google.android.libraries.places.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AddressComponent implements Serializable {

    private final String name;
    private final String shortName;
    private final List<String> types;

    public AddressComponent(String name, String shortName, List<String> types) {
        this.name = name;
        this.shortName = shortName;
        this.types = new ArrayList<>(types);
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    /** Types such as "route", "locality", "administrative_area_level_1", "country", "postal_code". */
    public List<String> getTypes() {
        return types;
    }
}
