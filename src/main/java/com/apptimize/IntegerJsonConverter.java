/*
 * Converts between Integer and Number. A number is accepted only if it equals some integer value
 * in the JSONObject given to the constructor; otherwise a JSONException is thrown.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerJsonConverter implements TypeAdapter<Number, Integer> {
    @Override
    public Number toDomain(Integer value) {
        // An Integer is already a Number, so the value is returned as is, and null passes through.
        return value;
    }

    @Override
    public Integer toRaw(Number value) throws JSONException {
        // Scans the JSON values in turn. With {"a": 1, "b": 2}, the value 2 returns 2 and the
        // value 3 falls through to the exception. getInt itself throws a JSONException if a value
        // cannot be read as an int.
        Iterator<?> keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (json.getInt(key) == value.intValue())
                return value.intValue();
        }
        // An empty object always ends here, and the message is formatted with the int value and
        // the whole object.
        throw new JSONException(String.format(errorFormat, value.intValue(), json));
    }

    @Override
    public Class<Number> getDomainClass() {
        return Number.class;
    }

    @Override
    public Class<Integer> getRawClass() {
        return Integer.class;
    }

    public IntegerJsonConverter(JSONObject json) {
        this.json = json;
    }

    private JSONObject json;
    private static final String errorFormat;

    static {
        errorFormat = decode("");
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
