/*
 * Passes values and names from callers on to the controller held by a ViewHost.
 */
package com.apptimize;

public class ControllerForwarder
{
    final ViewHost host;

    public ControllerForwarder(ViewHost host) {
        this.host = host;
    }

    public void forwardLong(Long value)
    {
        // A null Long is dropped here instead of being unboxed, which would throw.
        if(value!=null)
        {
            host.controller.updateValue(value.longValue());
        }
    }

    public void forwardName(String name)
    {
        host.controller.updateName(name);
    }
}
