// Stand-in for the Smooch chat SDK: the answer of init, login and logout.
package io.smooch.core;

public interface SmoochCallback {
    void run(Response response);

    class Response {
        private final int status;
        private final String error;
        private final Object data;

        public Response(int status, String error, Object data) {
            this.status = status;
            this.error = error;
            this.data = data;
        }

        public int getStatus() { return status; }
        public String getError() { return error; }
        public Object getData() { return data; }
    }
}
