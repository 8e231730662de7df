/*
 * Supplies a list of PropertyMap elements, either live from an owning Node or from a fixed list
 * copied at construction. When an owner is set, getElements asks it and ignores the stored list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class ElementSource {
    private final Node owner;

    private final List<PropertyMap> elements;

    public ElementSource(Node owner, List<PropertyMap> elements) {
        this.owner = owner;
        // A null list stays null instead of becoming empty, so getElements can return null for a
        // source without an owner.
        if (elements == null) {
            this.elements = null;
        } else {
            this.elements = new ArrayList<>(elements);
        }
    }

    public static ElementSource fromOwner(Node owner) {
        return new ElementSource(owner, null);
    }

    public static ElementSource fromElements(List<PropertyMap> elements) {
        return new ElementSource(null, elements);
    }

    public Node getOwner() {
        return owner;
    }

    public List<PropertyMap> getElements() {
        if (owner != null) {
            return owner.getEntries();
        }
        return elements;
    }
}
