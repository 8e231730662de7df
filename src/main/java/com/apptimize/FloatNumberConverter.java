package com.apptimize;

public class FloatNumberConverter implements TypeAdapter<Number, Float> {
    @Override
    public Number toNumber(Float value) {
        return value;
    }

    @Override
    public Float toFloat(Number value) {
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
