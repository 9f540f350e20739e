package com.dalsalio.TrustDefender;

/**
 * What a profiling connection reports back.
 */
public interface TMXProfilingConnectionsInterface {

    /**
     * An HTTP response code, or a negative code for a connection that failed before one came.
     */
    class TMXHttpResponseCode {
        private int httpResponseCode;

        public TMXHttpResponseCode(int httpResponseCode) {
            this.httpResponseCode = httpResponseCode;
        }

        public int getHttpResponseCode() {
            return httpResponseCode;
        }

        /**
         * The code can be replaced after construction, so the value read depends on the last call
         * to the setter.
         */
        public void setHttpResponseCode(int httpResponseCode) {
            this.httpResponseCode = httpResponseCode;
        }
    }
}
