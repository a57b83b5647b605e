/* Stand-in for the cloudwalk liveness SDK (cn.cloudwalk, a vendor engine on no registry): liveness callback. */
package cn.cloudwalk.callback;

public interface LivessCallBack {
    void OnActionNotStandard(int action);

    void detectInfo(int info);

    void detectFinished();

    void detectLivess(int result, byte[] image);

    void detectReady();
}
