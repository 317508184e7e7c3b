package com.fm1031.app.image;

/**
 * The image helper under the package name MyCenter imports. All of it is
 * com.telbefen.app.image.ImageHelper (uploads, image URLs); this name only inherits it.
 */
public class ImageHelper extends com.telbefen.app.image.ImageHelper {
}
