// Stand-in for the analytics SDK named com.d.a (not served): an event, its metric and properties.
package com.d.a.a;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class b_2 {

    private final d_2 metric;
    private final Map<String, Serializable> properties = new LinkedHashMap<>();

    public b_2(d_2 metric) {
        this.metric = metric;
    }

    public b_2 a(c_2 key, Serializable value) {
        properties.put(key.name, value);
        return this;
    }

    @Override
    public String toString() {
        return metric.name + " " + properties;
    }
}
