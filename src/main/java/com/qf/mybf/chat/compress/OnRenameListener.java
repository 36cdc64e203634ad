/*
 * Chooses an output file name for a given source path; ImageCompress hashes the path.
 */
package com.qf.mybf.chat.compress;

public interface OnRenameListener {
    String rename(String filePath);
}
