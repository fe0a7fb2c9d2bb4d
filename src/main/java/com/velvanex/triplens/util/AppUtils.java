/*
 * Two static Android helpers: one reports whether the installed app was built debuggable, and the
 * other dismisses the soft keyboard shown for a view's window.
 */
package com.velvanex.triplens.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;

public final class AppUtils
{
    public static boolean isDebuggable(Context context)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            // Looks up the app's own package; any non-zero result of masking its flags with
            // FLAG_DEBUGGABLE counts as debuggable.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A failed lookup is reported to Crashlytics, and the method then falls through to
            // false.
            Crashlytics.logException(e);
        }
        
        return false;
    }
    
    public static void hideKeyboard(Context context, View view)
    {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
        {
            // HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
