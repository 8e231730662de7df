package com.apptimize;

class ActivationChecker extends BaseFilter<Expandable, Boolean> {

  private SetFilter userState;
  private ConfigSource configSource;
  private ThresholdFilter experimentState;

  public ActivationChecker() {
    super(Expandable.class, true);
  }

  @Override
  protected Boolean isEligible(final Expandable model) {
    if (userState.isSet() && model instanceof EventRequest) {
      return userState.getValue();
    }
    boolean result = getDefaultValue();
    if (!configSource.isEnabled()) {
      result = false;
    }
    if (model instanceof ExperimentConfig3 && !experimentState.isPassed()) {
      result = false;
    }
    if (configSource.isForced()) {
      result = true;
    }
    if (userState.isForced()) {
      result = true;
    }
    return result;
  }
}
