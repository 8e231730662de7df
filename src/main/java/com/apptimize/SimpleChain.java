/*
 * A BaseRule whose add returns SimpleChain so calls can be chained, and which answers ParsedConfig
 * and Element nodes with true without calling BaseRule's handling.
 */
package com.apptimize;

/**
 * Walks the config without bucketing: the winner groups are visited, the bucketed
 * groups and the extras are not.
 */
class SimpleChain extends BaseRule {
    SimpleChain(ElementVisitor next) {
        super(next);
    }

    @Override
    SimpleChain add(BaseFilter<?, ?> filter) {
        super.add(filter);
        return this;
    }

    @Override
    public boolean visitKey(ParsedConfig group) {
        return true;
    }

    @Override
    public boolean visitLayout(Element extra) {
        return true;
    }
}
