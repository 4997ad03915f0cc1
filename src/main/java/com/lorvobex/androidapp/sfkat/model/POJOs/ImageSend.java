/*
 * Wraps a single MyImage. getImages and setImages read and write that one field despite their
 * plural names, and toString labels it ImageList.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

public class ImageSend {
    private MyImage image;

    public ImageSend() {
    }

    public ImageSend(MyImage images) {
        this.image = images;
    }

    public MyImage getImages() {
        return image;
    }

    public void setImages(MyImage images) {
        this.image = images;
    }

    @Override
    public String toString() {
        return "ImageList{" +
                "images=" + image +
                '}';
    }
}
