package com.apptimize;

import org.json.JSONObject;

public class JsonWrapperConverter<E extends JsonModel2> implements Converter<JSONObject, E> {

    private Converter<JSONObject,E> delegate;

    public static <E extends JsonModel2> JsonWrapperConverter wrap(Converter<JSONObject, E> delegate) {
        return new JsonWrapperConverter<E>(delegate);
    }

    private JsonWrapperConverter(Converter<JSONObject,E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject serialize(E obj) {
        JSONObject json = delegate.serialize(obj);
        obj.writeExtras(json);
        return json;
    }

    @Override
    public E deserialize(JSONObject json) {
        E obj = delegate.deserialize(json);
        obj.setExtras(JsonHelper.extractExtras(json));
        return obj;
    }

    @Override
    public Class<JSONObject> getDomainClass() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getRawClass() {
        return delegate.getRawClass();
    }
}
