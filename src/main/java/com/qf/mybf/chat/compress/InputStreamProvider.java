/*
 * Source of image bytes: opens an InputStream, which may throw IOException, and reports its path.
 */
package com.qf.mybf.chat.compress;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {

    InputStream open() throws IOException;

    String getPath();

}
