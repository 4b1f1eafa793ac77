/*
 * Eagerly created singleton that forwards each user request to a UserApi supplied at runtime.
 * injectUserApi must be called before any forwarding method, because each one dereferences the
 * field directly and throws NullPointerException while it is unset.
 */
package com.netease.nim.uikit.api.app;

public class UserAppService {
    private static UserAppService userAppService = new UserAppService();
    private UserAppService(){}
    private UserApi userApi;
    /**
     * Replaces any earlier implementation, so all later calls go to the newest one.
     */
    public void injectUserApi(UserApi userApi){
        this.userApi = userApi;
    }

    public static UserAppService getInstance(){
        return userAppService;
    }

    public void getUserInfo(String account){
        userApi.getUserInfo(account);
    }
    public boolean otherIsMan(){
        return userApi.otherIsMan();
    }
    public void matchChat(){

    }
    public void registerListener(UserApiCallback callback){
        userApi.registerListener(callback);
    }
    public void unreigsterListener(UserApiCallback callback){
        userApi.unregisterListener(callback);
    }
    public void downloadAudio(String path,String url){
        userApi.downloadUrlToPath(path,url);
    }
}
