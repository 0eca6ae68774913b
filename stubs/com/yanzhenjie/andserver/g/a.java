// Stand-in for AndServer's storage website with directory listing: serves the files under root
// and answers a folder with an HTML list of its entries.
package com.yanzhenjie.andserver.g;

public class a extends b {

    public a(String root) {
        super(root);
    }
}
