/*
 * Stores a context and user id from init, and clear writes false to a per-id key in the
 * "FirstConf" preferences; call init before clear, since clear reads the static context.
 */
package com.netease.nim.uikit.conf;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstConf {

    public static Context context;

    private static String id;

    private static String DISLIKE = "dislike";


    public static void init(Context context, String id) {
        FirstConf.context = context;
        FirstConf.id = id;
        if (id != null){
            // Prefixing makes the key per user; a null id keeps the plain "dislike" key.
            DISLIKE = id + "dislike";
        }
    }

    public static void clear(){
        SharedPreferences sp = context.getSharedPreferences("FirstConf", Context.MODE_PRIVATE);
        sp.edit().putBoolean(DISLIKE, false).apply();
    }

}
