/*
 * Carries one event: either a text message or an ApiPoliza, tagged with an EVENT_TYPE telling the
 * receiver which payload to read.
 */
package com.valrovel.camclientes.utils;

import com.valrovel.camclientes.http.ApiPoliza;

public class MessageEvent {

    public String message;
    public ApiPoliza apiPoliza;
    public EVENT_TYPE eventType;

    public MessageEvent() {

    }

    public MessageEvent(String message, EVENT_TYPE eventType) {
        this.message = message;
        this.eventType = eventType;
    }

    /**
     * The message field stays null here, just as apiPoliza stays null with the text constructor.
     */
    public MessageEvent(ApiPoliza apiPoliza, EVENT_TYPE eventType) {
        this.apiPoliza = apiPoliza;
        this.eventType = eventType;
    }

    public enum EVENT_TYPE {
        TOAST_MSG, POLIZA_DOWNLOADED, OPEN_POLIZA
    }
}
