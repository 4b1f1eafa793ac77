// Stand-in for the NetEase IM SDK (NIM) auth service: logs in to and out of the IM relay.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.RequestCallback;

public interface AuthService {
    void login(LoginInfo info, RequestCallback<LoginInfo> callback);

    void logout();
}
