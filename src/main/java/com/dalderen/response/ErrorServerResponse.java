package com.dalderen.response;

import java.util.List;

/**
 * Error body the server sends with a failed request: {"message": ..., "errors": [...]}.
 */
public class ErrorServerResponse {

    /**
     * Only getters are offered, so nothing in this class sets these fields.
     */
    private String message;
    private List<String> errors;

    public String getMessage() {
        return message;
    }

    public List<String> getErrors() {
        return errors;
    }
}
