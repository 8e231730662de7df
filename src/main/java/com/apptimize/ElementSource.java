package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class ElementSource {
    private final ViewTree owner;

    private final List<PropertyMap> elements;

    public ElementSource(ViewTree owner, List<PropertyMap> elements) {
        this.owner = owner;
        if (elements == null) {
            this.elements = null;
        } else {
            this.elements = new ArrayList<>(elements);
        }
    }

    public static ElementSource fromOwner(ViewTree owner) {
        return new ElementSource(owner, null);
    }

    public static ElementSource fromElements(List<PropertyMap> elements) {
        return new ElementSource(null, elements);
    }

    public ViewTree getOwner() {
        return owner;
    }

    public List<PropertyMap> getElements() {
        if (owner != null) {
            return owner.getElements();
        }
        return elements;
    }
}
