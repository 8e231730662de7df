package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;

/**
 * Turns an image URL value into the drawable the view shows, through its resolver.
 */
class UriTypeAdapter implements TypeAdapter<String, Drawable> {
    final ImageLoader.UriCollector resolver;

    private UriTypeAdapter(ImageLoader.UriCollector resolver) {
        this.resolver = resolver;
    }

    static UriTypeAdapter create(ImageLoader.UriCollector resolver) {
        return new UriTypeAdapter(resolver);
    }

    // The adapter for a value given as text of the given type; null when the type has none.
    TypeAdapter<String, ?> forType(String valueType) {
        // Any non-null type name gets this same adapter; only a null type gets null.
        return valueType == null ? null : this;
    }

    @Override
    public String toDomain(Drawable raw) {
        URI uri = resolver.uriOf(raw);
        if (uri == null) {
            // A drawable the resolver cannot map to a URI raises DrawableElement, carrying that
            // drawable, instead of producing text.
            throw new DrawableElement(raw);
        }
        return uri.toString();
    }

    @Override
    public Drawable toRaw(String domain) throws JSONException {
        try {
            return resolver.resolve(new URI(domain));
        } catch (URISyntaxException e) {
            // Malformed URI text is reported as a JSONException with the parser's message, so
            // callers that handle JSON errors also handle it.
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    public Class<String> getDomainClass() {
        return String.class;
    }

    @Override
    public Class<? extends Drawable> getRawClass() {
        return Drawable.class;
    }
}
