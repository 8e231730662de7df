package com.apptimize;

/**
 * A concrete NamedExtrasBuilder whose self() returns this, so the inherited fluent calls return an
 * AttributesBuilder.
 */
class AttributesBuilder extends NamedExtrasBuilder<AttributesBuilder> {
    protected AttributesBuilder(final EventContext context) {
        super(context);
    }

    @Override
    protected AttributesBuilder self() {
        return this;
    }
}
