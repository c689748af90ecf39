// Stand-in for the analytics SDK named com.d.a (not served): the metrics for searches and orders.
package com.d.a.a;

public abstract class e_2 extends d_2 {

    e_2(String name) {
        super(name);
    }

    /** Products were searched for. */
    public static final class b_2 extends e_2 {
        public static final b_2 a = new b_2();

        private b_2() {
            super("$searched_products");
        }
    }

    /** An order was placed. */
    public static final class a_2 extends e_2 {
        public static final a_2 a = new a_2();

        private a_2() {
            super("$placed_order");
        }
    }
}
