// Stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent.android:gpuimage 2.1.0): GPUImage draws with
// OpenGL ES, which the host JVM does not run, so the filters here work on the CPU as a ColorMatrix.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    /** The colour change this filter makes (none for the plain filter). */
    public ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }
}
