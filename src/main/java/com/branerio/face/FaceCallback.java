/*
 * Receives each FaceValue found during detection, and a finish signal.
 */
package com.branerio.face;

public interface FaceCallback {

    void onFaceValue(FaceValue faceValue);

    void onFinish();
}
