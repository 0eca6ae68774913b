// Stand-in for AndServer's server, written from MainActivity's calls: b() tells whether it runs,
// c() starts it, d() stops it. nanohttpd does the HTTP work and hands each request to the handler;
// the listener hears of each change on the main thread.
package com.yanzhenjie.andserver;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.BindException;

import fi.iki.elonen.NanoHTTPD;

public class e_2 {

    public interface b {
        void a();

        void b();

        void a(Exception e);
    }

    private final int port;
    private final NanoHTTPD http;
    private final int timeoutMillis;
    private final b listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    e_2(int port, final com.yanzhenjie.andserver.g.b handler, int timeoutMillis, b listener) {
        this.http = new NanoHTTPD(port) {
            @Override
            public Response serve(IHTTPSession session) {
                return handler.serve(session);
            }
        };
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
    }

    public boolean b() {
        return http.isAlive();
    }

    public void c() {
        try {
            // nanohttpd's listener thread dies on a port outside 0..65535 and start() would wait forever.
            if (port < 0 || port > 0xFFFF) {
                throw new BindException("Port out of range: " + port);
            }
            http.start(timeoutMillis, true);
            mainHandler.post(listener::a);
        } catch (final IOException e) {
            mainHandler.post(() -> listener.a(e));
        }
    }

    public void d() {
        http.stop();
        mainHandler.post(listener::b);
    }
}
