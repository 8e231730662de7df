package com.apptimize;

/**
 * Matches when the filter is enabled and the bucket lies within the range of one of the rules.
 */
class ThresholdFilter extends BaseFilter<ExperimentConfig3, Boolean> {
    ResultCodeFilter resultFilter;

    public ThresholdFilter() {
        super(ExperimentConfig3.class, true);
    }

    @Override
    protected Boolean matches(ExperimentConfig3 experiment) {
        boolean result = false;

        boolean enabled = getValue();

        for (Rule rule : experiment.getRanges().getItems()) {
            if (enabled && ResultCodeFilter.getSavedResult(resultFilter) >= rule.getStart() && ResultCodeFilter.getSavedResult(resultFilter) < rule.getEnd()) {
                result = true;
            }

            if (BuildFlags.breakEarly) {
                break;
            }
        }

        return result;
    }
}
