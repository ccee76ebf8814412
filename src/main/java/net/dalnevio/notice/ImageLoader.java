package net.dalnevio.notice;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.dalnevio.R;

public class ImageLoader {

    /** The image at path (a file or a URL), cropped round. */
    public static void displayImageRound(Context context, ImageView imageView, String path) {
        Glide.with(context).load(path).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.no_media)).into(imageView);
    }
}
