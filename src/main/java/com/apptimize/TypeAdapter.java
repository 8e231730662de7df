/*
 * Two-way conversion between a domain type S and a raw type T.
 */
package com.apptimize;

public interface TypeAdapter<S, T> {
	S toDomain(T raw);
	T toRaw(S domain) throws org.json.JSONException;
	Class<S> getDomainClass();
	Class<? extends T> getRawClass();
}
