package com.apptimize;

/**
 * Tracks the Item (variant) that is being visited, so that its settings can be checked against it.
 */
class ReportStage extends BaseFilter<Item, Item> {
    ReportStage() {
        super(Item.class, null);
    }

    @Override
    protected Item matches(Item item) {
        return item;
    }

    Item getItem() {
        return getValue();
    }
}
