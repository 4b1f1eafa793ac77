// Stand-in for the Tencent open SDK (com.tencent.connect.share): share kinds for the req_type key.
package com.tencent.connect.share;

public class QQShare {
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
}
