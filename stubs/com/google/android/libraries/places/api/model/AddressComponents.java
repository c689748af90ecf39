// Stand-in for Google Places (served only as 6.x, which does not link here): a place's address parts.
package com.google.android.libraries.places.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AddressComponents implements Serializable {

    private final List<AddressComponent> components;

    AddressComponents(List<AddressComponent> components) {
        this.components = new ArrayList<>(components);
    }

    public List<AddressComponent> asList() {
        return Collections.unmodifiableList(components);
    }
}
