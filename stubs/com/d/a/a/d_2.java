// Stand-in for the analytics SDK named com.d.a (not served): an event metric, known by its name.
package com.d.a.a;

public abstract class d_2 {

    final String name;

    d_2(String name) {
        this.name = name;
    }

    /** A product page was viewed. */
    public static final class c_2 extends d_2 {
        public static final c_2 a = new c_2();

        private c_2() {
            super("$viewed_product");
        }
    }

    /** A checkout was started. */
    public static final class b_2 extends d_2 {
        public static final b_2 a = new b_2();

        private b_2() {
            super("$started_checkout");
        }
    }

    /** A metric named by the app. */
    public static final class a_2 extends d_2 {
        public a_2(String name) {
            super(name);
        }
    }
}
