// Stand-in for MuPDF's copy of AsyncTask (com.artifex.mupdfdemo.AsyncTask, in the vendor's MuPDF build, not served): Android's AsyncTask.
package com.artifex.mupdfdemo;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
