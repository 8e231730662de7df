/*
 * Resolves a named property of one view to a value. It looks up the binding for that view and
 * property and returns the value the override map holds for that binding if there is one.
 * Otherwise it reads the value from the view through the binding. A JSONException or
 * BindingException during this is logged together with the property and the view, and the method
 * then returns null.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

public class ViewValueResolver implements ValueSource {

    private AttributeCollector bindings;
    private View view;
    private Map<ViewBinding<?, ?, ?>, Object> overrides;

    public ViewValueResolver(AttributeCollector bindings,
                             View view,
                             Map<ViewBinding<?, ?, ?>, Object> overrides) {
        this.bindings = bindings;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object getValue(String property) {
        // The lookup runs again on every call, because nothing is cached between calls.
        final ViewBinding<?, ?, ?> binding = bindings.findBinding(view, property);

        if (binding == null) {
            return false;
        }

        try {

            // Checking containsKey instead of testing get for null means an override that maps a
            // binding to null is returned as null rather than falling through to a read from the
            // view.
            if (overrides.containsKey(binding)) {
                return overrides.get(binding);
            }

            // Only this live read can raise the caught exceptions, since the override path just
            // returns a stored value.
            return binding.readFromView(view);

        } catch (JSONException e) {
            // If unsupported JSON type is encountered, return null
            ApptimizeLogger.infoForcedWithThrowable(
                    LOG_TAG, String.format(format[0], property, view), e);
            return null;
        } catch (BindingException e) {
            // If reading the binding fails, return null
            ApptimizeLogger.infoForcedWithThrowable(
                    LOG_TAG, String.format(format[1], property, view), e);
            return null;
        }
    }

    /**
     * Each format takes the property first and then the view, in the order the arguments are
     * passed to String.format.
     */
    private static final String[] format = new String[]{
            decode(""),
            decode("")
    };

    /**
     * The tag uses the ValueSource interface's simple name rather than this class's.
     */
    private static final String LOG_TAG = ValueSource.class.getSimpleName();

    // Reverses the XOR applied to the string constants
    private static String decode(String str) {
        char[] cs = str.toCharArray();
        int offset = 0;
        // strings of at most one character get their first character transformed up front
        if (cs.length == 1) {
            cs[offset] ^= key(offset);
            offset++;
        }
        while (offset < cs.length) {
            cs[offset] ^= key(offset);
            offset++;
        }
        return new String(cs).intern();
    }

    private static int key(int index) {
        // The key cycles with period five; for example, index 12 gives 12 % 5 = 2 and takes the
        // third case.
        switch (index % 5) {
            case 0:
                return 25;
            case 1:
                return 15;
            case 2:
                return 127;
            case 3:
                return 124;
            default:
                return 88;
        }
    }
}
