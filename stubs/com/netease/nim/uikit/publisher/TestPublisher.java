// Stand-in for the NetEase IM UIKit annotation-processor test publisher: keeps what the app injects.
package com.netease.nim.uikit.publisher;

public class TestPublisher {
    private static Test test;

    public static void inject(Test test) {
        TestPublisher.test = test;
    }
}
