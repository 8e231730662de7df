package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from the static factories, because the constructor is private.
 */
public class ViewBinding<S, T, V> {

    private String name;
    private Modes<S> sourceType;
    private TypeAdapter<S, T> converter;
    private ReflectiveAccessor<T, V> viewAccessor;
    /**
     * The binding owns this list. getMethods returns a read-only view of it, so later addMethod
     * calls show through that view.
     */
    private List<Method> methods = new ArrayList<Method>();
    /**
     * Format strings and fragments read by index: 0 in toString, 1 in readFromView, 2 and 3 in
     * collect, and 4 to 7 in writeToView.
     */
    private static final String[] messages = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    private static final String TAG = ViewBinding.class.getSimpleName();

    private ViewBinding(String name, Modes<S> sourceType, TypeAdapter<S, T> converter, ReflectiveAccessor<T, V> viewAccessor) {
        this.name = name;
        this.sourceType = sourceType;
        this.converter = converter;
        this.viewAccessor = viewAccessor;
    }

    // Strings are kept XOR-masked with a repeating five-step key and unmasked at class load
    private static String decode(String masked) {
        // Uses the same five-step cycle as the logger's decode, but with its own key values, so
        // the two tables are not interchangeable.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The four parts are stored as given with no null checks, so a null part fails only when a
     * read or write first uses it.
     */
    public static <S, T, V> ViewBinding<S, T, V> create(String name, Modes<S> sourceType, TypeAdapter<S, T> converter, ReflectiveAccessor<T, V> viewAccessor) {
        return new ViewBinding<S, T, V>(name, sourceType, converter, viewAccessor);
    }

    /**
     * Fixes the domain type to Number and the raw type to Integer, and builds the converter from
     * the source type's getSource().
     */
    public static <V> ViewBinding<Number, Integer, V> createFromNumber(String name, ValueSource2 sourceType, ReflectiveAccessor<Integer, V> viewAccessor) {
        IntegerJsonConverter intConverter = new IntegerJsonConverter(sourceType.getSource());
        return ViewBinding.create(name, sourceType, intConverter, viewAccessor);
    }

    public static <V> ViewBinding<Number, Integer, V> createForClass(String name, ValueSource2 sourceType, Class<V> viewType) {
        // Looks up an int property on viewType under the binding's own name, so the binding name
        // must be the property name that ReflectionHelper.property resolves.
        return ViewBinding.createFromNumber(name, sourceType, ReflectionHelper.property(viewType, int.class, name));
    }


    public String getName() {
        return this.name;
    }

    public TypeAdapter<S, T> getConverter() {
        return this.converter;
    }

    public ReflectiveAccessor<T, V> getViewAccessor() {
        return this.viewAccessor;
    }

    /**
     * A null target also throws here, because isInstance(null) is false.
     */
    public S readFromView(View target) throws JSONException {
        if (!viewAccessor.getValueType().isInstance(target)) {
            throw new JSONException(String.format(messages[1],
                    name, viewAccessor.getValueType(), target));
        }
        return converter.toDomain(viewAccessor.get(viewAccessor.getValueType().cast(target)));
    }

    /**
     * JSONException and BindingException never reach the caller. Both are logged as forced info
     * entries, so a type mismatch leaves the view untouched and shows only in the log. Exceptions
     * of other types still propagate.
     */
    public void writeToView(View target, Object value) {
        try {
            // type check value
            final Class<? extends S> sourceDomainType = sourceType.getSourceClass();
            try {
                // A null value fails this check, so null can never be written; the format
                // arguments then show null as its class.
                if (!sourceDomainType.isInstance(value)) {
                    throw new JSONException(String.format(messages[5],
                            name, this.sourceType.getSourceClass(), value, value == null ? null : value.getClass()));
                }
            } catch (JSONException e) {
                throw e;
            }

            // type check view / target
            try {
                if (!viewAccessor.getValueType().isInstance(target)) {
                    throw new JSONException(String.format(messages[4],
                            name, viewAccessor.getValueType(), target));
                }
            } catch (JSONException e) {
                throw e;
            }

            // convert value to view type and write to view
            S concreteValue = sourceDomainType.cast(value);
            T convertedValue = converter.toRaw(concreteValue);
            viewAccessor.set(viewAccessor.getValueType().cast(target), convertedValue);

        } catch (JSONException e) {
            // Type-check failures end up here and are logged with the format at index 6.
            ApptimizeLogger.infoForcedWithThrowable(TAG,
                    String.format(messages[6], name), e);
        } catch (BindingException e) {
            // A BindingException raised by toRaw or set is logged with the format at index 7.
            ApptimizeLogger.infoForcedWithThrowable(TAG,
                    String.format(messages[7], name), e);
        }
    }

    public JSONObject readAsJson(View target) throws JSONException {
        S current = readFromView(target);
        // A null domain value gives null rather than an empty JSON object. A wrong target type has
        // already thrown inside readFromView.
        if (current == null) {
            return null;
        } else {
            return sourceType.toJson(name, current);
        }
    }

    public List<Method> getMethods() {
        return Collections.unmodifiableList(methods);
    }

    public void addMethod(Method method) {
        methods.add(method);
    }

    /**
     * Only registers the binding with the collector and does not call addMethod itself; it returns
     * this so calls can be chained.
     */
    public ViewBinding collect(final AttributeCollector collector, final Method method) {
        collector.register(this, method);
        return this;
    }

    /**
     * Does nothing unless HookRegistry reports the provider as started. In that case the provider
     * is stopped in finally after one lookup attempt, whether or not the lookup succeeds.
     */
    public ViewBinding collect(final AttributeCollector collector, String methodName, Class<?>... parameterTypes) {
        if (HookRegistry.isProviderStarted()) {
            try {
                // getDeclaredMethod searches only the value type itself, so a method inherited
                // from a superclass leads to the logged warning rather than registration.
                Method method = viewAccessor.getValueType().getDeclaredMethod(methodName, parameterTypes);
                collect(collector, method);
            } catch (NoSuchMethodException e) {
                ApptimizeLogger.warning(TAG, messages[2] + methodName
                        + messages[3] + viewAccessor.getValueType());
            } finally {
                HookRegistry.stopProvider();
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // Places messages[0] between the binding name and the source type.
        return name + messages[0] + sourceType;
    }



}
