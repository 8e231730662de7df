package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapperConverter<E extends JsonModel2> implements TypeAdapter<JSONObject, E> {

    private TypeAdapter<JSONObject,E> delegate;

    public static <E extends JsonModel2> JsonWrapperConverter wrap(TypeAdapter<JSONObject, E> delegate) {
        return new JsonWrapperConverter<E>(delegate);
    }

    private JsonWrapperConverter(TypeAdapter<JSONObject,E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject toDomain(E obj) {
        JSONObject json = delegate.toDomain(obj);
        // Extras are written only after the delegate has built the object, so they land in the
        // JSON it returns; obj must not be null.
        obj.writeExtras(json);
        return json;
    }

    @Override
    public E toRaw(JSONObject json) throws JSONException {
        E obj = delegate.toRaw(json);
        // The extras are read from the same JSON the delegate just parsed, so both see identical
        // input.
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
