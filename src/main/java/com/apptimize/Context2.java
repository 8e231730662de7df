/*
 * Immutable bundle of a property lookup, four maps, a result context and a version number. Each
 * map is copied into an unmodifiable HashMap at construction, so later changes to the caller's
 * maps don't show here. The with methods build a new instance with one part replaced. Equality
 * compares values and extras through MapUtils.equivalent and everything else with equals.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Context2 {
    private final PropertyLookup source;

    private final Map<String, Object> values;

    private final Map<String, Object> extras;

    private final Map<String, Boolean> flags;

    private final Map<String, Set<String>> groups;

    private final ResultContext context;

    private final int version;

    public Context2(PropertyLookup source, Map<String, Object> values, Map<String, Object> extras, Map<String, Boolean> flags, Map<String, Set<String>> groups, ResultContext context, int version) {
        this.source = source;
        // HashMap's copy constructor throws NullPointerException on a null map, so all four maps
        // must be non-null; null keys and values inside them are kept.
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
        this.extras = Collections.unmodifiableMap(new HashMap<>(extras));
        this.flags = Collections.unmodifiableMap(new HashMap<>(flags));
        this.groups = Collections.unmodifiableMap(new HashMap<>(groups));
        this.context = context;
        this.version = version;
    }

    public Context2 withFlags(Map<String, Boolean> flags) {
        // Every with method copies all four maps again through the constructor, not just the
        // replaced one; the original instance is left unchanged.
        return new Context2(source, values, extras, flags, groups, context, version);
    }

    public Context2 withGroups(Map<String, Set<String>> groups) {
        return new Context2(source, values, extras, flags, groups, context, version);
    }

    public Context2 withVersion(int version) {
        return new Context2(source, values, extras, flags, groups, context, version);
    }

    public PropertyLookup getSource() {
        return source;
    }

    public Map<String, Object> getValues() {
        // Returns the unmodifiable view, so a put by the caller throws
        // UnsupportedOperationException.
        return values;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public Map<String, Set<String>> getGroups() {
        return groups;
    }

    public ResultContext getContext() {
        return context;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Context2)) {
            return false;
        }
        Context2 other = (Context2)obj;
        // source and context must be non-null on this side, since equals is called on them
        // directly.
        return source.equals(other.getSource()) &&
            MapUtils.equivalent(values, other.getValues()) &&
            MapUtils.equivalent(extras, other.getExtras()) &&
            flags.equals(other.getFlags()) &&
            groups.equals(other.getGroups()) &&
            context.equals(other.getContext()) &&
            version == other.getVersion();
    }

    @Override
    public int hashCode() {
        // values and extras are compared loosely, so only their keys take part
        return Objects.hash(source, values.keySet(), extras.keySet(), flags, groups, context, version);
    }

    /**
     * Consumed by toString with six arguments: the default Object string, source, values, extras,
     * flags and version.
     */
    private static final String formatString = decode("");

    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by index modulo 5, then the string
        // is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public String toString() {
        // groups and context are not passed, so they never appear in the text.
        return String.format(formatString, super.toString(), source, values, extras, flags, version);
    }
}
