package org.apache.cordova;

import java.lang.reflect.Field;

/**
 * Reaches a CordovaActivity's plug-ins as the JS bridge does, and reads what they send back.
 */
public class Bridge {

    public static PluginManager plugins(CordovaActivity activity) {
        return activity.appView.getPluginManager();
    }

    /** Runs the action as cordova.exec does and returns the encoded results sent so far. */
    public static String exec(CordovaActivity activity, String service, String action, String rawArgs) {
        queue(activity).setBridgeMode(0);
        plugins(activity).exec(service, action, "cb1", rawArgs);
        return results(activity);
    }

    /** The encoded messages waiting for the page, e.g. "16 S01 cb1 spong:hi", or "" for none. */
    public static String results(CordovaActivity activity) {
        String messages = queue(activity).popAndEncode(false);
        return messages == null ? "" : messages;
    }

    private static NativeToJsMessageQueue queue(CordovaActivity activity) {
        try {
            Field f = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
            f.setAccessible(true);
            return (NativeToJsMessageQueue) f.get(activity.appView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
