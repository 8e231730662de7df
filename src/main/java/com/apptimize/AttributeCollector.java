/*
 * Registry of attribute bindings, keyed by the view class each binding reads. addBinding fills it,
 * findBinding picks one binding for a view, and collect turns the value of every binding that
 * applies to a view into JSON. Both lookups walk the view's class chain from its own class up to
 * Object, so subclasses inherit the bindings of their superclasses and can override them by name.
 * All methods synchronize on the instance, so registrations and reads from different threads never
 * interleave.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registry of attribute bindings for each view class.
 */
class AttributeCollector {
    private static final String TAG = AttributeCollector.class.getSimpleName();

    /**
     * The inner maps are LinkedHashMaps, so within one class collect emits bindings in the order
     * they were registered.
     */
    private final Map<Class<?>, Map<String, ViewBinding<?, ?, ?>>> bindingsByClass =
            new HashMap<Class<?>, Map<String, ViewBinding<?, ?, ?>>>();

    synchronized void addBinding(ViewBinding<?, ?, ?> binding) {
        Class<?> viewType = binding.getViewAccessor().getValueType();
        Map<String, ViewBinding<?, ?, ?>> bindings = bindingsByClass.get(viewType);
        if (bindings == null) {
            bindings = new LinkedHashMap<String, ViewBinding<?, ?, ?>>();
            bindingsByClass.put(viewType, bindings);
        }
        // A second binding with the same name on the same class replaces the first but keeps the
        // first one's position in the order.
        bindings.put(binding.getName(), binding);
    }

    /** Records that calls of the method change the binding's attribute. */
    synchronized void register(ViewBinding<?, ?, ?> binding, Method method) {
        binding.addMethod(method);
    }

    /** The binding of that name for the most specific class of the view that has one. */
    synchronized ViewBinding<?, ?, ?> findBinding(View view, String name) {
        // The first class with a binding of that name wins. For example, with a binding named on
        // both TextView and View, a Button gets the TextView one, since TextView is reached first.
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            Map<String, ViewBinding<?, ?, ?>> bindings = bindingsByClass.get(type);
            if (bindings != null && bindings.containsKey(name)) {
                return bindings.get(name);
            }
        }
        return null;
    }

    /** The current value of each attribute the view has, as JSON. */
    synchronized JSONArray collect(View view) {
        JSONArray result = new JSONArray();
        // Names already emitted are recorded here, so a subclass binding hides a superclass
        // binding of the same name.
        Set<String> seen = new HashSet<String>();
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            Map<String, ViewBinding<?, ?, ?>> bindings = bindingsByClass.get(type);
            if (bindings == null) {
                continue;
            }
            for (ViewBinding<?, ?, ?> binding : bindings.values()) {
                if (!seen.add(binding.getName())) {
                    continue;
                }
                try {
                    // A null result is left out of the array.
                    JSONObject json = binding.readAsJson(view);
                    if (json != null) {
                        result.put(json);
                    }
                } catch (JSONException e) {
                    ApptimizeLogger.debugWithThrowable(TAG, binding.getName(), e);
                } catch (BindingException e) {
                    ApptimizeLogger.debugWithThrowable(TAG, binding.getName(), e);
                }
            }
        }
        return result;
    }
}
