/*
 * Lazily creates one shared instance that holds a single callback. Each setPermissionCallback call
 * replaces the previous callback, and one must be set before
 * PermissionUtils.onRequestPermissionsResult runs, because that method calls it directly.
 */
package com.valrovel.camclientes.utils;

/**
 * Holds the one callback that PermissionUtils hands permission results on to.
 */
public class PermissionsApi {

    private static PermissionsApi instance;
    private PermissionCallback permissionCallback;

    public static PermissionsApi getInstance() {
        if (instance == null) {
            instance = new PermissionsApi();
        }
        return instance;
    }

    public PermissionCallback getPermissionCallback() {
        return permissionCallback;
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }
}
