// Stand-in for the Qiniu object store client (the cloud store cannot be had): the end of an upload.
package com.qiniu.android.storage;

import java.io.IOException;

/**
 * Qiniu's real handler gets a ResponseInfo and a JSON reply here instead.
 */
public interface UpCompletionHandler {
    /** address is where the stored object can be read from; error is null on success. */
    void complete(String key, String address, IOException error);
}
