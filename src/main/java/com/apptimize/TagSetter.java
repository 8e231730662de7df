package com.apptimize;

class TagSetter {
    public String key;
    final EventLogger logger;

    private TagSetter(EventLogger eventLogger) {
        this.logger = eventLogger;
        this.key = null;
    }

    TagSetter(EventLogger eventLogger, EventLoggerAccess access) {
        this(eventLogger);
    }

    public void setAttribute(String key, String value) {
        if (key == null) {
            return;
        }
        this.key = key;
        if ("".equals(value)) {
            value = "";
        } else {
            value = ValueUtils.normalize(value);
        }
        this.logger.submit(ErrorCategory.SET_ATTRIBUTE, new AttributeUpdate(this, key, value));
    }
}
