package com.lorvobex.androidapp.sfkat.model.POJOs;

/**
 * The answer of the photo upload; the list of them goes back to the server inside NewDeal.photos.
 */
public class ImageUploadResponse {
    int id;
    String url;
}
