/* Stand-in for Boxing's BaseMedia (not served by any registry): one picked media file, by id and path. */
package com.bilibili.boxing.model.entity;

import java.io.Serializable;

/**
 * In Boxing, BaseMedia is abstract and Parcelable; this stub is concrete and Serializable.
 */
public class BaseMedia implements Serializable {

    private final String id;
    private final String path;

    public BaseMedia(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
