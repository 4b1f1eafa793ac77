// Stand-in for the NetEase IM UIKit message-list adapter type that message view holders are made with.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

public class BaseMultiItemFetchLoadAdapter {
}
