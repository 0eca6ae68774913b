// Stand-in for AndServer's storage website with directory listing: serves the files under root
// and answers a folder with an HTML list of its entries.
package com.yanzhenjie.andserver.website;

public class FileBrowser extends WebSite {

    public FileBrowser(String root) {
        super(root);
    }
}
