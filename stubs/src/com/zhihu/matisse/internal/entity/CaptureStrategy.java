// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse, not served by any registry): where a
// camera shot would be stored (public or private dir, FileProvider authority).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
