/*
 * As soon as it is constructed, registers one shared ViewGroupCallback on ViewGroup methods that
 * take a View, choosing them by Android version. Registration happens only while HookRegistry
 * reports its provider started, and the provider is stopped afterwards whether or not every method
 * was found.
 */
package com.apptimize;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ViewGroupHooker {

    static final String TAG = ViewGroupHooker.class.getSimpleName();
    private static final String[] names = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    ViewNodeFactory nodeFactory;
    UiExecutor uiExecutor;

    public ViewGroupHooker(ViewNodeFactory nodeFactory) {
        this.nodeFactory = nodeFactory;
        this.uiExecutor = nodeFactory.getUiExecutor();
        installViewHooks();
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private void installViewHooks() {
        if (!HookRegistry.isProviderStarted())
            return;
        try {
            final ViewGroupCallback callback = new ViewGroupCallback(this);
            // Below API 23 the first two methods get the callback, and unless legacyHooks is set
            // hooking ends here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                HookRegistry.addCallbackIfAbsent(ViewGroup.class.getDeclaredMethod(names[2], View.class), callback);
                HookRegistry.addCallbackIfAbsent(ViewGroup.class.getDeclaredMethod(names[0], View.class), callback);
                if (!ViewNodeFactory.legacyHooks)
                    return;
            }
            // API 23 and up, or below that when legacyHooks is set
            HookRegistry.addCallbackIfAbsent(ViewGroup.class.getDeclaredMethod(names[4], View.class), callback);
            HookRegistry.addCallbackIfAbsent(ViewGroup.class.getDeclaredMethod(names[3], View.class), callback);
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.warningWithThrowable(TAG, names[1], e);
        } finally {
            // Runs on every path past the started check, including the early return and a lookup
            // failure.
            HookRegistry.stopProvider();
        }
    }

}
