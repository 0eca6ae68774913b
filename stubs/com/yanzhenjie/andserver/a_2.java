// Stand-in for AndServer's server builder, written from MainActivity's calls: a() gives a builder
// whose a(...) calls set the port, handler, socket read timeout and listener, and a() builds the e_2.
package com.yanzhenjie.andserver;

import com.yanzhenjie.andserver.g.b;

import java.util.concurrent.TimeUnit;

public class a_2 {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private int port;
        private b handler;
        private int timeoutMillis;
        private e_2.b listener;

        public Builder a(int port) {
            this.port = port;
            return this;
        }

        public Builder a(b handler) {
            this.handler = handler;
            return this;
        }

        public Builder a(int timeout, TimeUnit unit) {
            this.timeoutMillis = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder a(e_2.b listener) {
            this.listener = listener;
            return this;
        }

        public e_2 a() {
            return new e_2(port, handler, timeoutMillis, listener);
        }
    }
}
