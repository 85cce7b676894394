/*
 * Switches a Window's status bar icons between dark and light by invoking romUI_setDarkStatusIcon
 * with one boolean on a real Window, named to the base class by its class name.
 */
package com.norsavan.yami.comment;

import android.util.Log;
import android.view.Window;

/**
 * Reaches Window through PortingClass, calling a method by its name through reflection.
 */
public class WindowEx extends PortingClass {

    private static final boolean DBG = true;
    private static final String TAG = "WindowEx";

    public WindowEx() {
        super("android.view.Window");
    }


    public Void romUI_setDarkStatusIcon(boolean setDark) {
        return invokeInstanceMethod("romUI_setDarkStatusIcon", new Class[]{boolean.class}, Void.class
                , setDark);
    }

    /**
     * Binds the Window before invoking; any exception is swallowed and only logged, since DBG is
     * true.
     */
    public static void setStatusIconDark(WindowEx instance, Window realObj, boolean isDark){
        try {
            instance.setRealObject(realObj);
            instance.romUI_setDarkStatusIcon(isDark);
        } catch (Exception e) {
            if (DBG) {
                Log.d(TAG, e.toString());
            }
        }
    }
}
