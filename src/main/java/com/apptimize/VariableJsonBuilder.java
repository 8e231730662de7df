/*
 * Builds the JSON description of one variable by filling itself as a JSONObject. Name and type are
 * always written, and the nested type only when one exists. The default value then goes under a
 * key chosen by the type: null as JSON null, a list type as a JSONArray, a dictionary type copied
 * entry by entry, and anything else stored as given. Key names come from a string table decoded
 * once when the class loads.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class VariableJsonBuilder extends JSONObject {
  private final static String[] lookupKeys = loadKeys();
  final SessionOwner owner;
  final ApptimizeVar variable;
  final String type;
  final Object defaultValue;

  @SneakyThrows
  VariableJsonBuilder(final SessionOwner owner, final ApptimizeVar variable, final String type, final Object defaultValue) {
    this.owner = owner;
    this.variable = variable;
    this.type = type;
    this.defaultValue = defaultValue;
    this.put(lookupKeys[7], ApptimizeVarHelper.getName(variable));
    this.put(lookupKeys[3], this.type);
    if (ApptimizeVarHelper.getNestedType(variable) != null) {
      this.put(lookupKeys[8], ApptimizeVarHelper.getNestedType(variable));
    }

    // Null is checked before the type, so a list or dictionary type with no default gets JSON null
    // instead of reaching the list or dictionary conversion.
    if (this.defaultValue == null) {
      this.put(lookupKeys[1], JSONObject.NULL);
      return;
    }

    if (lookupKeys[2].equals(this.type)) {
      this.put(lookupKeys[4], new JSONArray((List)defaultValue));
      return;
    }

    if (lookupKeys[5].equals(this.type)) {
      final Map<String, Object> dictionary = (Map<String, Object>)defaultValue;
      final JSONObject dict = new JSONObject();
      for (final Map.Entry<String, Object> entry : dictionary.entrySet()) {
        // JSONObject.put with a null value leaves the key out, so null entries are written as
        // JSONObject.NULL to keep every key of the dictionary.
        if (entry.getValue() != null) {
          dict.put(entry.getKey(), entry.getValue());
        } else {
          dict.put(entry.getKey(), JSONObject.NULL);
        }
      }
      this.put(lookupKeys[6], dict);
      return;
    }

    this.put(lookupKeys[0], this.defaultValue);
  }

  // Decodes the obfuscated string table.
  private static String[] loadKeys() {
    final String[] encoded = { "", "", "", "", "", "", "", "", "" };
    final String[] keys = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      keys[i] = decode(encoded[i]);
    }
    return keys;
  }

  /**
   * XORs each character with a key that cycles every five positions; e.g. position 7 gives 7 % 5 =
   * 2, so key 67. Applying it twice restores the input, and the result is interned.
   */
  private static String decode(final String encoded) {
    final char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 5) {
        case 0:
          key = 12;
          break;
        case 1:
          key = 67;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 87;
          break;
        default:
          key = 73;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
