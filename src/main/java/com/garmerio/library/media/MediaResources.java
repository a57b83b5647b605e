package com.garmerio.library.media;

import cn.com.branerio.hospital.R;

/**
 * Resource ids of the media library, aliases of the generated R.
 */
public final class MediaResources {

    public static final class Styleable {
        public static final int[] RatioImageView = R.styleable.RatioImageView;
        public static final int RatioImageView_ratio = R.styleable.RatioImageView_ratio;
    }
}
