package com.apptimize;

public class FloatNumberConverter implements TypeAdapter<Number, Float> {
    @Override
    public Number toDomain(Float value) {
        return value;
    }

    @Override
    public Float toRaw(Number value) {
        return value.floatValue();
    }

    @Override
    public Class<Number> getDomainClass() {
        return Number.class;
    }

    @Override
    public Class<Float> getRawClass() {
        return Float.class;
    }
}
