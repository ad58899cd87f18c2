/*
 * Empty marker event; it holds no data, so only its type matters.
 */
package com.talvania.gasstation.events;

public class SetInitialLocationEvent {

    public SetInitialLocationEvent() {
    }

}
