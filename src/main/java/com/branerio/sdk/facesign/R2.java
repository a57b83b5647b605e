package com.branerio.sdk.facesign;

/**
 * Resource ids used by the agreement screen: aliases of com.branerio.sdk.facesign.R.
 */
public final class R2 {

    private R2() {
    }

    public static final class id {
        public static final int bt_agree = R.id.bt_agree;
        public static final int bt_disagree = R.id.bt_disagree;
        public static final int rl_back = R.id.rl_back;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_error = R.id.tv_error;
        public static final int tv_title = R.id.tv_title;
        public static final int web = R.id.web;
    }

    public static final class layout {
        public static final int cert_activity_agreement = R.layout.cert_activity_agreement;
    }

    public static final class string {
        public static final int button_cancel = R.string.button_cancel;
        public static final int button_ok = R.string.button_ok;
        public static final int retry = R.string.retry;
        public static final int timeout_msg = R.string.timeout_msg;
    }
}
