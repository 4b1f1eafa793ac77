// Stand-in for the NetEase IM SDK's com.netease.nimlib.SdkContext: the account signed in, set by the IM stand-in's login.
package com.netease.nimlib;

public final class SdkContext {
    private static String account;

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        SdkContext.account = account;
    }
}
