package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

public class EnumOrdinalConverter<T extends Enum<?>> implements TypeAdapter<Number,T> {

    /**
     * Maps ordinal to constant; only the constructor fills it, and toRaw reads it.
     */
    private HashMap<Integer, T> ordinalMap = new HashMap<Integer, T>();
    private Class<T> enumClass;
    /**
     * Set once in the static block at class load; toRaw passes it to String.format with the enum
     * class and the int value.
     */
    private static final String errorFormat;

    static {
        char[] chars = "".toCharArray();
        int len = chars.length;
        int index = 0;
        int end = len;
        char[] arr = chars;
        int needsDecode;
        if (len == 1) {
            needsDecode = 0;
        } else {
            needsDecode = 1;
        }
        while (true) {
            if (needsDecode == 0) {
                char[] work = arr;
                int offset = index;
                while (true) {
                    char ch = work[offset];
                    int mask;
                    switch (index % 5) {
                        case 0:
                            mask = 125;
                            break;
                        case 1:
                            mask = 107;
                            break;
                        case 2:
                            mask = 28;
                            break;
                        case 3:
                            mask = 59;
                            break;
                        default:
                            mask = 34;
                            break;
                    }
                    work[offset] = (char) (ch ^ mask);
                    index++;
                    if ((end = end) != 0) {
                        break;
                    }
                    work = arr;
                    offset = end;
                }
                needsDecode = 1;
                continue;
            }
            if ((end = end) <= index) {
                String str = new String(arr).intern();
                int offset = end;
                errorFormat = str;
                break;
            }
            needsDecode = 0;
        }
    }

    /**
     * Keys ordinalMap by the constants' ordinals as Integer values; when ConverterSettings.mode is
     * nonzero the loop ends after the first constant.
     */
    public EnumOrdinalConverter(Class<T> enumClass) {
        int stopEarly = ConverterSettings.mode;
        this.enumClass = enumClass;
        for(T enumValue : enumClass.getEnumConstants()) {
            ordinalMap.put(Integer.valueOf(enumValue.ordinal()), enumValue);
            if (stopEarly != 0) {
                break;
            }
        }
    }


    @Override
    public Number toDomain(T raw) {
        if( null == raw ) {
            return Integer.MAX_VALUE;
        }else {
            return raw.ordinal();
        }
    }

    @Override
    public T toRaw(Number domain) throws JSONException {
        // equals matches only an Integer holding MAX_VALUE, so a Long or Double of that value
        // falls through to the lookup below; a null domain throws NullPointerException here.
        if( domain.equals(Integer.MAX_VALUE) ) {
            return null;
        }else if( ordinalMap.containsKey(domain.intValue())) {
            return ordinalMap.get(domain.intValue());
        }else {
            throw new JSONException(String.format(errorFormat, enumClass, domain.intValue()));
        }
    }

    @Override
    public Class<Number> getDomainClass() {
        return Number.class;
    }

    @Override
    public Class<T> getRawClass() {
        return enumClass;
    }
}
