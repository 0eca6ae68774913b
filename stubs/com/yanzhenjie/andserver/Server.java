// Stand-in for AndServer's server, written from MainActivity's calls: isRunning(), start() and
// stop(). nanohttpd does the HTTP work and hands each request to the website; the listener hears
// of each change on the main thread.
package com.yanzhenjie.andserver;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.andserver.website.WebSite;

import java.io.IOException;
import java.net.BindException;

import fi.iki.elonen.NanoHTTPD;

public class Server {

    public interface Listener {
        void onStarted();

        void onStopped();

        void onError(Exception e);
    }

    private final int port;
    private final NanoHTTPD http;
    private final int timeoutMillis;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Server(int port, final WebSite website, int timeoutMillis, Listener listener) {
        this.http = new NanoHTTPD(port) {
            @Override
            public Response serve(IHTTPSession session) {
                return website.serve(session);
            }
        };
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
    }

    public boolean isRunning() {
        return http.isAlive();
    }

    public void start() {
        try {
            // nanohttpd's listener thread dies on a port outside 0..65535 and start() would wait forever.
            if (port < 0 || port > 0xFFFF) {
                throw new BindException("Port out of range: " + port);
            }
            http.start(timeoutMillis, true);
            mainHandler.post(listener::onStarted);
        } catch (final IOException e) {
            mainHandler.post(() -> listener.onError(e));
        }
    }

    public void stop() {
        http.stop();
        mainHandler.post(listener::onStopped);
    }
}
