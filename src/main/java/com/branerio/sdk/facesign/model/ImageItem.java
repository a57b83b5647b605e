package com.branerio.sdk.facesign.model;

import java.io.Serializable;

/**
 * 图片信息（ImageFolder 的封面和图片项）
 */
public class ImageItem implements Serializable {
}
