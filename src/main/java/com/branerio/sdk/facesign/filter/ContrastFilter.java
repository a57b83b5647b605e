package com.branerio.sdk.facesign.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Contrast on a 0..1 scale, 0.5 leaving the picture as it is: mapped onto GPUImage's contrast
 * (0..2, 1 unchanged).
 */
public class ContrastFilter extends GPUImageContrastFilter {

    public ContrastFilter(float contrast) {
        super(contrast * 2);
    }

    @Override
    public void setContrast(float contrast) {
        super.setContrast(contrast * 2);
    }
}
