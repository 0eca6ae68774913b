// Stand-in for AndServer's server builder, written from MainActivity's calls: serverBuilder() gives
// a builder that sets the port, website, socket read timeout and listener, and build() makes the Server.
package com.yanzhenjie.andserver;

import com.yanzhenjie.andserver.website.WebSite;

import java.util.concurrent.TimeUnit;

public class AndServer {

    public static Builder serverBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int port;
        private WebSite website;
        private int timeoutMillis;
        private Server.Listener listener;

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder website(WebSite website) {
            this.website = website;
            return this;
        }

        public Builder timeout(int timeout, TimeUnit unit) {
            this.timeoutMillis = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder listener(Server.Listener listener) {
            this.listener = listener;
            return this;
        }

        public Server build() {
            return new Server(port, website, timeoutMillis, listener);
        }
    }
}
