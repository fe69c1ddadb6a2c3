// Stand-in for Fresco's CloseableReference (com.facebook.common.references): a reference to a pipeline result.
package com.facebook.common.references;

public class CloseableReference<T> {
    private final T value;

    public CloseableReference(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
