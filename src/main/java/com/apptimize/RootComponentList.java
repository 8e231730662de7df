/*
 * A list of property maps that starts with the root component as its first element and keeps the
 * view host alongside it.
 */
package com.apptimize;

import java.util.ArrayList;

class RootComponentList extends ArrayList<PropertyMap> {
    final PropertyMap rootComponent;
    final ViewHost viewHost;

    RootComponentList(ViewHost viewHost, PropertyMap rootComponent) {
        super();

        this.viewHost = viewHost;
        this.rootComponent = rootComponent;

        add(this.rootComponent);
    }
}
