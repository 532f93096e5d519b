// Stand-in for the Honeywell AIDC SDK (Honeywell scanner devices): compiles and runs the device branch, no real decoding.
package com.honeywell.aidc;

public class TriggerStateChangeEvent {
    private final boolean state;

    public TriggerStateChangeEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
