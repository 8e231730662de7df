/*
 * Records a SET_ATTRIBUTE event through the EventRecorder and keeps the last key set in the public
 * key field.
 */
package com.apptimize;

class TagSetter {
    public String key;
    final EventRecorder logger;

    private TagSetter(EventRecorder eventLogger) {
        this.logger = eventLogger;
        this.key = null;
    }

    TagSetter(EventRecorder eventLogger, AccessMarker access) {
        this(eventLogger);
    }

    public void setAttribute(String key, String value) {
        // A null key ignores the call: nothing is recorded and key keeps its old value.
        if (key == null) {
            return;
        }
        this.key = key;
        // An empty value is recorded as is; any other value is replaced by DataUtils.hash, so the
        // event carries the hash instead of the text.
        if ("".equals(value)) {
            value = "";
        } else {
            value = DataUtils.hash(value);
        }
        this.logger.recordEvent(ErrorCategory.SET_ATTRIBUTE, new AttributeUpdate(this, key, value));
    }
}
