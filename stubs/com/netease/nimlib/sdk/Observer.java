// Stand-in for the NetEase IM SDK (NIM) observer: receives the events a service observes.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
