/* Stand-in for the cloudwalk liveness SDK (cn.cloudwalk, a vendor engine on no registry): one found face. */
package cn.cloudwalk.jni;

public class FaceInfo {
    public int x;
    public int y;
    public int width;
    public int height;
}
