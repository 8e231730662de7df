package com.apptimize;

public interface TypeAdapter<S, T> {
	S toDomain(T raw);
	T toRaw(S domain);
	Class<S> getDomainClass();
	Class<? extends T> getRawClass();
}
