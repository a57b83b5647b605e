// Stand-in for com.webank.mbank.wehttp.BaseCallback of the WeBank face SDK (no registry serves it):
// a WeReq.WeCallback whose start and finish do nothing and whose success goes to a(req, result).
package com.webank.mbank.wehttp;

public abstract class BaseCallback<T> implements WeReq.WeCallback<T> {

    @Override
    public void d(WeReq req) {
    }

    @Override
    public void e(WeReq req, T result) {
        a(req, result);
    }

    public abstract void a(WeReq req, T result);

    @Override
    public void c() {
    }
}
