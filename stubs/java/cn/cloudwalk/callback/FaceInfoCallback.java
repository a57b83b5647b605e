/* Stand-in for the cloudwalk liveness SDK (cn.cloudwalk, a vendor engine on no registry): face callback. */
package cn.cloudwalk.callback;

import cn.cloudwalk.jni.FaceInfo;

public interface FaceInfoCallback {
    void detectFaceInfo(FaceInfo[] faceInfos, int faceNum);
}
