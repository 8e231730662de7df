package com.apptimize;

/**
 * A non-abstract ItemRequestBuilder.
 */
class SimpleBuilder2 extends ItemRequestBuilder<SimpleBuilder2> {
    /**
     * Construct a new SimpleBuilder2 with its own context.
     *
     * @param context a context in which to construct this event
     */
    protected SimpleBuilder2(EventContext context) {
        super(context);
    }

    @Override
    protected SimpleBuilder2 self() {
        return this;
    }

}
