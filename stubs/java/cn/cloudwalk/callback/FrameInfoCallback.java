/* Stand-in for the cloudwalk liveness SDK (cn.cloudwalk, a vendor engine on no registry): frame callback. */
package cn.cloudwalk.callback;

public interface FrameInfoCallback {
    void detectFrameInfo(int info);
}
