/*
 * Looks up resources by name through Resources.getIdentifier instead of generated R constants, and
 * inflates layouts by id or name with no parent view. The Context overloads cast to Activity to
 * reach its layout inflater, and the last method reports whether the current configuration is
 * portrait.
 */
package com.talroto.sdk.msdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * 取得资源(布局)
 */
public class LayoutUtil {

    /**
     * 获取指定资源的id
     */
    public static int getIdByName(String res, String type, String pkg, Context ctx) {
        int id = 0;
        try {
            // getIdentifier returns 0 for an unknown name rather than throwing, so the log line
            // runs only on other exceptions, and callers receive 0 in both cases.
            id = ctx.getResources().getIdentifier(res, type, pkg);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(" TYPE:" + type + ",RES:" + res + " NOT FOUND!");
        }
        return id;
    }

    public static int getIdByName(String name, String type, Context ctx) {
        int id = 0;
        try {
            // Resolves names against the context's own package.
            id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w(" TYPE:" + type + ",RES:" + name + " NOT FOUND!");
        }
        return id;
    }

    public static String getStringByName(String name, Context ctx) {
        // An unknown name gives id 0, which getString rejects with Resources.NotFoundException.
        return ctx.getString(getIdByName(name, "string", ctx));
    }

    /**
     * 根据指定布局装载至View
     */
    public static View inflate(Activity act, int id) {
        // A null root means layout params declared on the layout's root element are not applied.
        return act.getLayoutInflater().inflate(id, null);
    }

    public static View inflate(Activity act, String res) {
        return act.getLayoutInflater().inflate(getIdByName(res, "layout", act), null);
    }

    public static View inflate(Context ctx, int id) {
        // ctx must be an Activity, or the cast throws ClassCastException.
        return ((Activity) ctx).getLayoutInflater().inflate(id, null);
    }

    public static View inflate(Context ctx, String res) {
        return ((Activity) ctx).getLayoutInflater().inflate(getIdByName(res, "layout", ctx), null);
    }

    /**
     * 判断屏幕是横向还是纵向
     *
     * @return true:竖屏 false:横屏
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        // Any orientation other than portrait, including undefined, returns false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
