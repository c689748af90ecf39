// Stand-in for the GraphQL support library's Directive: a directive written after the operation keyword, e.g. @inContext(country: US).
package com.shopify.graphql.support;

public abstract class Directive {
    private final String name;

    protected Directive(String name) {
        this.name = name;
    }

    /** Writes the directive's arguments, without the parentheses; nothing when it has none. */
    protected abstract void appendArguments(StringBuilder builder);

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("@").append(name);
        StringBuilder arguments = new StringBuilder();
        appendArguments(arguments);
        if (arguments.length() > 0) {
            builder.append('(').append(arguments).append(')');
        }
        return builder.toString();
    }
}
