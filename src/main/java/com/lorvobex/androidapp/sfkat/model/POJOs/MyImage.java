package com.lorvobex.androidapp.sfkat.model.POJOs;

/**
 * One photo to upload: a file name and the Base64 JPEG data.
 */
public class MyImage {
    String name;
    String base64data;

    public MyImage(String name, String base64data) {
        this.name = name;
        this.base64data = base64data;
    }
}
