package extension;

import androidx.annotation.NonNull;

import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * The app's Glide options, reached through the generated GlideRequest and GlideRequestOptions.
 */
@GlideExtension
public final class CompatHelper {
    private CompatHelper() {
    }

    /**
     * Rounds the image's corners by radius pixels.
     */
    @NonNull
    @GlideOption
    public static BaseRequestOptions<?> withCompat(@NonNull BaseRequestOptions<?> options, int radius) {
        return options.transform(new RoundedCorners(radius));
    }

    @NonNull
    @GlideOption
    public static BaseRequestOptions<?> overrideSizeCompat(@NonNull BaseRequestOptions<?> options, int width, int height) {
        return options.override(width, height);
    }
}
