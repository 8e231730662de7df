/*
 * Handles every call on a dynamic proxy by method name and always answers null. Two recognised
 * names trigger ProxyHost.onProxyCallback. Any other call, or a recognised one when
 * Apptimize.flowMode is not 0, is logged as an error with the method name appended. Any exception
 * raised along the way is logged at debug level instead of propagating.
 */
package com.apptimize;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class ProxyInvocationHandler implements InvocationHandler {
    /**
     * Indexes 1 and 3 are the method names acted on, index 2 prefixes the error message, and index
     * 0 is the debug message for exceptions.
     */
    private static final String[] names = {
            decode(""), decode(""), decode(""), decode("")
    };

    final ProxyHost outer;

    ProxyInvocationHandler(ProxyHost outer) {
        this.outer = outer;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            if (method.getName().equals(names[3]) || method.getName().equals(names[1])) {
                outer.onProxyCallback();
                if (Apptimize.flowMode == 0)
                    return null;
            }
            ApptimizeLogger.errorForced(ProxyHost.TAG, names[2] + method.getName());
        } catch (Exception e) {
            ApptimizeLogger.debugForcedWithThrowable(ProxyHost.TAG, names[0], e);
        }
        return null;
    }
}
