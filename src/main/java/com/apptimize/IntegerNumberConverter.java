package com.apptimize;

public class IntegerNumberConverter implements TypeAdapter<Number, Integer> {
    @Override
    public Number toDomain(Integer obj) {
        return (Number)obj;
    }

    @Override
    public Integer toRaw(Number json) {
        return json.intValue();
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
