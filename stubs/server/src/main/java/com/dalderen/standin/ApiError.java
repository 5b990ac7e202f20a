// Stand-in server: an error answer, written as the app's error body {message, errors} with its status.
package com.dalderen.standin;

final class ApiError extends RuntimeException {
    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
