package com.bilibili.boxing.model.entity;

import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of the media store (one bucket), or all images when bucketId is empty: its images
 * found so far, and whether it is the album shown.
 */
public class AlbumEntity {
    public String bucketId = "";
    public String bucketName;
    public int count;
    public boolean isSelected;
    public final List<ImageMedia> imageMedias = new ArrayList<>();

    public AlbumEntity(String bucketId, String bucketName) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
    }
}
