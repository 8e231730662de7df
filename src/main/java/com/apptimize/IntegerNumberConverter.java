package com.apptimize;

public class IntegerNumberConverter implements TypeAdapter<Number, Integer> {
    @Override
    public Number toDomain(Integer value) {
        return value;
    }

    @Override
    public Integer toRaw(Number value) {
        // intValue truncates non-integral values, so 3.9 becomes 3, and a null argument throws.
        return value.intValue();
    }

    @Override
    public Class<Number> getDomainClass() {
        return Number.class;
    }

    @Override
    public Class<Integer> getRawClass() {
        return Integer.class;
    }
}
