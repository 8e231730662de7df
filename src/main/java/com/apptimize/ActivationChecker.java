/*
 * Decides whether an Expandable model is active. An Item with a set user state returns that state
 * outright; otherwise the inherited value turns false when the config source is disabled or the
 * experiment state is false, and either forced flag restores true.
 */
package com.apptimize;

class ActivationChecker extends BaseFilter<Expandable, Boolean> {

  SetFilter userState;
  ConfigSource configSource;
  ThresholdFilter experimentState;

  public ActivationChecker() {
    super(Expandable.class, true);
  }

  @Override
  protected Boolean matches(final Expandable model) {
    if (userState.isSet() && model instanceof Item) {
      return userState.getValue();
    }
    boolean result = getValue();
    if (!configSource.isEnabled()) {
      result = false;
    }
    if (model instanceof ExperimentConfig3 && !experimentState.getValue()) {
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
