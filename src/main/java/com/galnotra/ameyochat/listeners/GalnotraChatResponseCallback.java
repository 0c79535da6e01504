/*
 * Carries the outcome of a chat sign-in or sign-out to a listener. The caller builds an immutable
 * Response from the service's status code, error text and payload, then hands it to loginResponse
 * or logoutResponse. The receiver must cast data to whatever type it expects.
 */
package com.galnotra.ameyochat.listeners;

/**
 * Hears how a chat sign-in or sign-out went, as a Response holding the chat service's status,
 * error text and data.
 */
public interface GalnotraChatResponseCallback {
    void loginResponse(Response response);

    void logoutResponse(Response response);

    class Response {
        private final int status;
        private final String error;
        private final Object data;

        public Response(int status, String error, Object data) {
            this.status = status;
            this.error = error;
            this.data = data;
        }

        public int getStatus() {
            return status;
        }

        public String getError() {
            return error;
        }

        public Object getData() {
            return data;
        }
    }
}
