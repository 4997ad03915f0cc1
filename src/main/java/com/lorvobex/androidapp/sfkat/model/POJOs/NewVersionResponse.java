/*
 * Holds a version-check reply: the latest version string, a title, a new_version flag, a message,
 * a package name and a URL for the latest version. It only stores these values and has no logic of
 * its own.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

public class NewVersionResponse {
    private String last_version;
    private String title;
    /**
     * Stored as given; nothing here compares last_version with any installed version.
     */
    private boolean new_version;
    private String message;
    private String package_name;
    private String last_version_url;

    public NewVersionResponse() {
    }

    /**
     * Sets every field except last_version, which stays null until setLast_version is called.
     */
    public NewVersionResponse(String title, boolean new_version, String message, String package_name, String last_version_url) {
        this.title = title;
        this.new_version = new_version;
        this.message = message;
        this.package_name = package_name;
        this.last_version_url = last_version_url;
    }


    public boolean isNew_version() {
        return new_version;
    }

    public void setNew_version(boolean new_version) {
        this.new_version = new_version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLast_version_url() {
        return last_version_url;
    }

    public void setLast_version_url(String last_version_url) {
        this.last_version_url = last_version_url;
    }

    public String getLast_version() {
        return last_version;
    }

    public void setLast_version(String last_version) {
        this.last_version = last_version;
    }

    @Override
    public String toString() {
        // Lists every field, including last_version, which the constructor leaves null.
        return "NewVersionResponse{" +
                "title='" + title + '\'' +
                ", new_version=" + new_version +
                ", message='" + message + '\'' +
                ", package_name='" + package_name + '\'' +
                ", last_version_url='" + last_version_url + '\'' +
                ", last_version='" + last_version + '\'' +
                '}';
    }
}
