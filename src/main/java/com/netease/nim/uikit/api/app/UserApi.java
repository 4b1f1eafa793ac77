/*
 * Contract the UI kit calls for user lookups, friend checks, downloads and callback registration.
 */
package com.netease.nim.uikit.api.app;

public interface UserApi {
    void getUserInfo(String account);
    boolean containsFriend(String account);
    boolean otherIsMan();
    void lookOtherInfo(String account);
    void downloadUrlToPath(String path,String url);
    void unregisterListener(UserApiCallback callback);
    void registerListener(UserApiCallback callback);
}
