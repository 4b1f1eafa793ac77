package com.bravevo.remeet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 崩溃处理：把设备信息和异常堆栈写到 SD 卡的 remeet/crash 目录，再交给系统默认处理
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final ExceptionHandler INSTANCE = new ExceptionHandler();
    private final Map<String, String> infos = new LinkedHashMap<>();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private ExceptionHandler() {
    }

    public static ExceptionHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** 收集设备参数信息 */
    public void collectDeviceInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            infos.put("versionName", String.valueOf(pi.versionName));
            infos.put("versionCode", String.valueOf(pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ExceptionHandler", "collectDeviceInfo", e);
        }
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), String.valueOf(field.get(null)));
            } catch (Exception ignored) {
            }
        }
    }

    /** 崩溃日志目录 */
    public String getSDPath() {
        return Environment.getExternalStorageDirectory() + "/remeet/crash/";
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(getSDPath());
        dir.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")))) {
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                writer.println(entry.getKey() + "=" + entry.getValue());
            }
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e("ExceptionHandler", "write crash log", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
