/*
 * Result of a service call: the ApiEvent it belongs to, a success flag, a message, and a key-value
 * map, a single object, or both. The static factories fix the status as success or failure and
 * delegate to the constructors, which all end in the five-argument one.
 */
package com.dalderen.response;

import com.dalderen.events.ApiEvent;

import java.util.HashMap;
import java.util.Map;

public class ServiceResponse {
    private boolean status;
    private ApiEvent event;
    private String message;
    /**
     * Starts as an empty map so the no-argument constructor never leaves it null, though setData
     * or a constructor can still set it to null.
     */
    private Map<String, Object> data = new HashMap<>();
    private Object objectData;

    public ServiceResponse() {

    }

    public ServiceResponse(ApiEvent event, boolean status, String message) {
        // Passes an empty map rather than null, so getData on a response built this way can be
        // read without a null check.
        this(event, status, message, new HashMap<>(), null);
    }

    public ServiceResponse(ApiEvent event, boolean status, String message, Map<String, Object> data) {
        this(event, status, message, data, null);
    }

    public ServiceResponse(ApiEvent event, boolean status, String message, Map<String, Object> data, Object object) {
        this.event = event;
        this.status = status;
        this.message = message;
        this.data = data;
        this.objectData = object;
    }

    /**
     * For a Map argument Java picks the Map overload above because it is more specific, so a Map
     * lands in data rather than objectData; a bare null also goes to the Map overload.
     */
    public ServiceResponse(ApiEvent event, boolean status, String message, Object object) {
        this(event, status, message, new HashMap<>(), object);
    }

    public static ServiceResponse failureServiceResponse(ApiEvent event, String message) {
        return new ServiceResponse(event, false, message);
    }

    public static ServiceResponse successServiceResponse(ApiEvent event, String message) {
        return new ServiceResponse(event, true, message);
    }

    public static ServiceResponse successServiceResponse(ApiEvent event, String message, Map<String, Object> data) {
        return new ServiceResponse(event, true, message, data);
    }

    public static ServiceResponse successServiceResponse(ApiEvent event, Map<String, Object> data) {
        // Uses the fixed message "Operation successful" when the caller supplies only data.
        return new ServiceResponse(event, true, "Operation successful", data);
    }

    public static ServiceResponse successServiceResponse(ApiEvent event, String message, Object objectData) {
        return new ServiceResponse(event, true, message, objectData);
    }


    public Map<String, Object> getData() {
        return data;
    }

    public ApiEvent getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setEvent(ApiEvent event) {
        this.event = event;
    }

    public void setMessage(String response) {
        this.message = response;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ServiceResponse{" +
                "status=" + status +
                ", event=" + event +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", objectData=" + objectData +
                '}';
    }

    public Object getObjectData() {
        return objectData;
    }

    public void setObjectData(Object objectData) {
        this.objectData = objectData;
    }
}
