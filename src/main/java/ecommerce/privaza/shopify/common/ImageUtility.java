package ecommerce.privaza.shopify.common;

import android.net.Uri;
import android.text.TextUtils;

import errors.reporting.ErrorReporter;

import java.net.URI;

/**
 * Utility class contains static methods related to handling image URLs.
 */
public final class ImageUtility {
    /**
     * Returns the URL for an image when sized down to the specified pixel-dimensions.
     *
     * @param originalUrl   The URL for the original image.
     * @param pixelWidth    The requested width (in pixels)
     * @param pixelHeight   The requested height (in pixels)
     * @param cropDirection Suffix appended after an underscore
     * @param retinaScale   Suffix appended after an "@"
     * @return The resized image URL
     */
    public static String getSizedImageUrl(String originalUrl, int pixelWidth, int pixelHeight,
                                          String cropDirection, String retinaScale) {

        if (originalUrl == null) {
            return null;
        }

        // Only the first of "_large" or "_medium" is stripped, and every occurrence of it anywhere
        // in the URL is removed.
        try {
            // Strip the _large or _medium suffix of the image url
            if (originalUrl.contains("_large")) {
                originalUrl = originalUrl.replace("_large", "");
            } else if (originalUrl.contains("_medium")) {
                originalUrl = originalUrl.replace("_medium", "");
            }

            URI uri = new URI(originalUrl);
            String path = uri.getPath();
            String suffix = getImageSuffixForDimensions(pixelWidth, pixelHeight);

            // The extension is found in the path alone, so dots in the host or query do not count.
            int dotPos = path.lastIndexOf('.');

            if (!TextUtils.isEmpty(cropDirection)) {
                suffix = suffix + "_" + cropDirection;
            }
            if (!TextUtils.isEmpty(retinaScale)) {
                suffix = suffix + "@" + retinaScale;
            }

            String sizedPath;
            if (-1 == dotPos) {
                // No extension found
                sizedPath = path + suffix;
            } else {
                sizedPath = path.substring(0, dotPos) + suffix + path.substring(dotPos);
            }

            // Only the path is replaced, so scheme, host and query of the input are kept.
            return Uri.parse(originalUrl).buildUpon().path(sizedPath).toString();
        } catch (Exception e) {
            ErrorReporter.report(e, "Getting sized image URL");
            // Malformed URLs return null, the same as null input.
            return null;
        }
    }

    /**
     * Returns the filename suffix that should be embedded in an image URL when
     * fetching a scaled version of the image.
     *
     * @param pixelWidth  The requested width (in pixels)
     * @param pixelHeight The requested height (in pixels)
     * @return The filename suffix
     */
    public static String getImageSuffixForDimensions(int pixelWidth, int pixelHeight) {
        // For 300 by 400 this gives "_300x400".
        return "_" + pixelWidth + "x" + pixelHeight;
    }

    private ImageUtility() {
        // Prevent instantiation of utility class
    }
}
