// Stand-in for AndServer's website handler type: nanohttpd's SimpleWebServer serves the files
// under root (it is never started itself; e_2 hands it each request) and lists folders.
package com.yanzhenjie.andserver.g;

import java.io.File;

import fi.iki.elonen.SimpleWebServer;

public class b extends SimpleWebServer {

    public b(String root) {
        super(null, 0, new File(root), true);
    }
}
