/*
 * Wraps one code string so it can be passed around as an event object.
 */
package com.telsalio.patriarch.model.event;

public class EventWXLogin {

    public String code;

    public EventWXLogin(String code) {
        this.code = code;
    }
}
