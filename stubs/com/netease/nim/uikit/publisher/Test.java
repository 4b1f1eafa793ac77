// Stand-in for the NetEase IM UIKit annotation-processor test interface the app injects.
package com.netease.nim.uikit.publisher;

public interface Test {
    void test1();

    String test2(int data);
}
