// Stand-in for AndServer's storage website without directory listing: serves the files under
// root, and a folder only through its index file.
package com.yanzhenjie.andserver.website;

import java.io.File;

public class StorageWebsite extends WebSite {

    public StorageWebsite(String root) {
        super(root);
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(rootDirs.get(0), session.getUri());
        if (file.isDirectory() && INDEX_FILE_NAMES.stream().noneMatch(name -> new File(file, name).exists())) {
            return getForbiddenResponse("No directory listing.");
        }
        return super.serve(session);
    }
}
