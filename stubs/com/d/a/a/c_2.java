// Stand-in for the analytics SDK named com.d.a (not served): the key of an event property.
package com.d.a.a;

public abstract class c_2 {

    final String name;

    c_2(String name) {
        this.name = name;
    }

    /** A property key named by the app. */
    public static final class a_2 extends c_2 {
        public a_2(String name) {
            super(name);
        }
    }
}
