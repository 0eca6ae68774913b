// Stand-in for AndServer's website type: nanohttpd's SimpleWebServer serves the files under root
// (it is never started itself; Server hands it each request) and lists folders.
package com.yanzhenjie.andserver.website;

import java.io.File;

import fi.iki.elonen.SimpleWebServer;

public class WebSite extends SimpleWebServer {

    public WebSite(String root) {
        super(null, 0, new File(root), true);
    }
}
