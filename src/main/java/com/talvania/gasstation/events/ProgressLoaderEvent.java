/*
 * Event telling subscribers whether the progress loader should be visible or hidden.
 */
package com.talvania.gasstation.events;

public class ProgressLoaderEvent {

    public boolean visible;

    public ProgressLoaderEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
