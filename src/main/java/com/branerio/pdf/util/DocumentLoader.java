package com.branerio.pdf.util;

import android.content.Context;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * Opens a PDF in the engine; null when it cannot be opened.
 */
public class DocumentLoader {

    public static MuPDFCore openDocument(Context context, String path) {
        try {
            return new MuPDFCore(context, path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static MuPDFCore openCore(Context context, String path) {
        MuPDFCore core = openDocument(context, path);
        if (core != null && core.countPages() == 0) {
            core.onDestroy();
            return null;
        }
        return core;
    }
}
