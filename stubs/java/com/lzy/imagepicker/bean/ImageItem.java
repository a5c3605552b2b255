/*
 * Stand-in for the imagepicker fork's ImageItem (not served by any registry): one image of the
 * phone, as the screens hand it back in "extra_result_items" / "extra_image_items".
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    /** When the image was added, in milliseconds. */
    public long addTime;
}
