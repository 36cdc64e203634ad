// Stand-in for Matisse's ImageEngine (com.zhihu.matisse, not served by any registry): how the
// picker loads a picture into a view.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
