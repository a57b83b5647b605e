package com.test.facemanagertest;

import cn.com.branerio.hospital.R;

/**
 * Resource ids of this package, aliases of the generated R.
 */
public final class R2 {

    public static final class layout {
        public static final int activity_hw = R.layout.activity_hw;
        public static final int dialog_hw_cancel = R.layout.dialog_hw_cancel;
    }

    public static final class id {
        public static final int tv_cancel = R.id.tv_cancel;
    }
}
