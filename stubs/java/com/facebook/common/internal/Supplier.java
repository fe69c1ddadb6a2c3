// Stand-in for Fresco's Supplier (com.facebook.common.internal).
package com.facebook.common.internal;

public interface Supplier<T> {
    T get();
}
