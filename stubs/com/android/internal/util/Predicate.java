// Stand-in for the platform interface that Fresco 0.9.0 uses and newer Android (the SDK the tests run on) no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
