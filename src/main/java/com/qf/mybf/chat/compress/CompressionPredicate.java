/*
 * Path test that ImageCompress passes to the compressor's filter; GIF paths return false.
 */
package com.qf.mybf.chat.compress;

public interface CompressionPredicate {

    boolean apply(String path);

}
