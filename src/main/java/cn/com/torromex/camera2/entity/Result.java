package cn.com.torromex.camera2.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Outcome of CameraActivity / PhotoCropActivity: on success the image file's path, otherwise a
 * message saying why not.
 */
@Getter
@AllArgsConstructor
public class Result {
    private final boolean result;
    private final String path;
    private final String message;
}
