package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds {@link ReflectiveAccessor}s that call a view's setter and getter through reflection.
 */
class ReflectionHelper {
    // Prefixes of the setter and of the two getter forms.
    private static final String[] PREFIXES = {"", "", ""};

    private ReflectionHelper() {
    }

    static <T, V> ReflectiveAccessor<T, V> property(Class<V> target, Class<T> valueClass, String name) {
        return new Property<T, V>(target, valueClass, name);
    }

    static class Property<T, V> implements ReflectiveAccessor<T, V> {
        final Class<V> target;
        final Class<T> valueClass;
        final String name;

        Property(Class<V> target, Class<T> valueClass, String name) {
            this.target = target;
            this.valueClass = valueClass;
            this.name = name;
        }

        @Override
        public Method getMethod() throws NoSuchMethodException {
            return target.getMethod(PREFIXES[0] + name, valueClass);
        }

        @Override
        public Class<V> getValueType() {
            return target;
        }

        @Override
        public void set(V view, T value) {
            try {
                getMethod().invoke(view, value);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new BindingException(String.valueOf(e));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get(V view) {
            try {
                Method getter;
                try {
                    getter = target.getMethod(PREFIXES[1] + name);
                } catch (NoSuchMethodException e) {
                    getter = target.getMethod(PREFIXES[2] + name);
                }
                return (T) getter.invoke(view);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new BindingException(String.valueOf(e));
            }
        }
    }
}
