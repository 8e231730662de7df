package com.apptimize;

/**
 * A non-abstract DurationBuilder.
 */
class SimpleDurationBuilder extends DurationBuilder<SimpleDurationBuilder> {
    /**
     * Construct a new SimpleDurationBuilder with its own context.
     *
     * @param context a context in which to construct this event
     */
    protected SimpleDurationBuilder(EventContext context) {
        super(context);
    }

    @Override
    protected SimpleDurationBuilder self() {
        return this;
    }

}
