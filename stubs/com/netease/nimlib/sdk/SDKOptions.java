// Stand-in for the NetEase IM SDK (NIM) init options; the stand-in needs none of them.
package com.netease.nimlib.sdk;

public class SDKOptions {
}
