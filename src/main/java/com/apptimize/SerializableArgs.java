package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the arguments of a forwarded call fit into a Bundle: each element that is not
 * Serializable is replaced in place by a serializable copy or its string form.
 */
final class SerializableArgs {

    private SerializableArgs() {
    }

    static void normalize(Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null || (arg instanceof Serializable && !(arg instanceof Map) && !(arg instanceof Collection))) {
                continue;
            }
            if (arg instanceof Map) {
                args[i] = new HashMap<Object, Object>((Map<?, ?>) arg);
            } else if (arg instanceof Collection) {
                args[i] = new ArrayList<Object>((Collection<?>) arg);
            } else {
                args[i] = String.valueOf(arg);
            }
        }
    }
}
