// Stand-in for Fresco's DataSource (com.facebook.datasource): an asynchronous result.
package com.facebook.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {
    void subscribe(DataSubscriber<T> subscriber, Executor executor);

    T getResult();

    void close();
}
