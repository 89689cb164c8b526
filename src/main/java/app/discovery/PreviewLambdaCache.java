/*
 * Holds five static values, each created once during class initialization by passing a
 * ValueInitializer with its own integer argument to l0.c_2.J.
 */
package app.discovery;

import app.common.ValueInitializer;

public abstract class PreviewLambdaCache {
    public static final E2.o_2 cachedEntry0 = l0.c_2.J(new ValueInitializer(7));
    public static final E2.o_2 cachedEntry1 = l0.c_2.J(new ValueInitializer(8));
    public static final E2.o_2 cachedEntry2 = l0.c_2.J(new ValueInitializer(9));
    public static final E2.o_2 cachedEntry3 = l0.c_2.J(new ValueInitializer(10));
    public static final E2.o_2 cachedEntry4 = l0.c_2.J(new ValueInitializer(11));
}
