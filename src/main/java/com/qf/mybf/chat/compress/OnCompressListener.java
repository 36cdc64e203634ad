/*
 * Callbacks for one compression run: start, the output File on success, or the error.
 */
package com.qf.mybf.chat.compress;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
