package com.apptimize;

public class IntegerNumberConverter implements Converter<Number, Integer> {
    @Override
    public Number serialize(Integer obj) {
        return (Number)obj;
    }

    @Override
    public Integer deserialize(Number json) {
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
