/*
 * Displays a PDF one page at a time in a pager, taking either a local file path or a URL that it
 * downloads first. onCreate routes the path once file permissions are in place: either straight to
 * openLocalPdf, or through loadRemotePdf and loadPdf. Those reuse or start a download task whose
 * DownloadListener reports progress and, on completion, calls openLocalPdf with the saved file.
 * openLocalPdf opens the shared PdfDocument, and showPdf attaches the pager adapter. The page
 * button opens a thumbnail grid for result, and onActivityResult jumps the pager to the returned
 * page.
 */
package com.branerio.pdf.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.branerio.pdf.AppResources.IdRes;
import com.branerio.pdf.AppResources.LayoutRes;
import com.branerio.pdf.AppResources.StringRes;
import com.branerio.pdf.PdfDocument;
import com.branerio.pdf.SdkPdfManager;
import com.branerio.pdf.adapter.PdfPagerAdapter;
import com.branerio.pdf.base.BaseActivity;
import com.branerio.pdf.callback.DialogCallback;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.pdf.util.DownloadUtils;
import com.branerio.sdk.facesign.utils.PermissionHelper;
import com.branerio.pdf.view.HackyViewPager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class PdfPreviewActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private HackyViewPager viewPager;
    private PdfDocument pdfDocument;
    private String path;
    private PdfPagerAdapter pagerAdapter;
    private TextView totalPageText;
    private TextView currentPageText;
    /**
     * Path of the file actually opened, local or downloaded; it stays null until openLocalPdf
     * runs, and while it is null the page button does nothing.
     */
    private String pdfPath;
    private int currentPage;
    /**
     * Becomes true only after a successful open; onDestroy closes the document only when it is
     * true.
     */
    private boolean pdfLoaded = false;
    private RelativeLayout progressLayout;
    private BGAProgressBar progressBar;
    /**
     * Set once a progress callback reports a positive total size, and cleared when the finished
     * file is opened; while it is true the page button is ignored.
     */
    private boolean downloading;
    private String url;
    /**
     * The task created by the latest download or found by loadPdf; each new download replaces it,
     * and onDestroy releases it.
     */
    private DownloadTask downloadTask;
    /**
     * The listener last given to downloadTask, kept so that onDestroy can pass this same instance
     * to unRegister(...).
     */
    private DownloadListener downloadListener = null;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, PdfPreviewActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pdf_preview);
        path = getIntent().getStringExtra("path");
        initViews();
        pdfDocument = new PdfDocument();
        // The 2 here is the request code that onRequestPermissionsResult checks. If the check
        // returns false nothing is loaded now; that callback repeats the same routing once every
        // permission is granted.
        if (path != null && PermissionHelper.requestPermissions(this, 2, PermissionHelper.STORAGE_PERMISSIONS)) {
            if (path.startsWith("http")) {
                loadRemotePdf(path);
            } else {
                openLocalPdf(path);
            }
        }
    }

    @Override
    public void initViews() {
        setupToolbar();
        viewPager = (HackyViewPager) findViewById(IdRes.vp_show);
        progressLayout = (RelativeLayout) findViewById(IdRes.progress_pdf_rl);
        progressBar = (BGAProgressBar) findViewById(IdRes.progress_pdf);

        findViewById(IdRes.rl_fenye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed because the thumbnail screen needs pdfPath and the page
                // count of an opened document.
                if (downloading) return;
                if (pdfPath != null)
                    PdfPreviewListActivity.start(PdfPreviewActivity.this, currentPage, pdfPath, pdfDocument.getPageCount());
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int position) {
                // Moves off render mode 2, which showPdf sets, as soon as the user changes page.
                if (pdfDocument.getRenderMode() == 2) pdfDocument.setRenderMode(1);
                currentPage = position;
                // Shows a 1-based number: pager position 0 displays "1".
                currentPageText.setText(position + 1 + "");
                // After every page change, fires the click handler of the adapter's current view.
                pagerAdapter.getCurrentView().callOnClick();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void loadRemotePdf(String path) {
        // Sets the download folder from DownloadUtils.getDownloadFolder(path), two download threads,
        // and restores the saved tasks before loadPdf looks up or creates a task there.
        OkDownload.getInstance().setFolder(DownloadUtils.getDownloadFolder(path));
        OkDownload.getInstance().getThreadPool().setCorePoolSize(2);
        OkDownload.restore(DownloadManager.getInstance().getAll());
        loadPdf(path);
    }

    private void openLocalPdf(String path) {
        // pdfPath and the visible page button are set before the open attempt, so they stay set
        // even when it fails; the failure dialog then finishes the screen.
        pdfPath = path;
        findViewById(IdRes.rl_fenye).setVisibility(View.VISIBLE);
        try {
            // Opens without a password; this same method opens both plain local paths and finished
            // downloads.
            pdfDocument.open(context, new File(path));
            pdfLoaded = true;
            showPdf();
        } catch (Exception e) {
            e.printStackTrace();
            // Shown for any exception from open; its only button finishes the activity.
            showConfirmWithCallback(context, "文件打开失败，请查看原文件", getString(StringRes.text_sure), new DialogCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPdf() {
        // The render mode is set before the pdfLoaded check, so it changes even on the failure
        // path.
        pdfDocument.setRenderMode(2);
        if (!pdfLoaded) {
            showConfirmWithCallback(context, "文件打开失败，请查看原文件", getString(StringRes.text_sure), new DialogCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
            return;
        }
        // The total appears as " / N", for example " / 12" beside a current page of "1", matching
        // the pager's start at position 0.
        totalPageText.setText(" / " + pdfDocument.getPageCount());
        currentPageText.setText(1 + "");
        // The adapter receives both the absolute file path and the already opened document.
        pagerAdapter = new PdfPagerAdapter(this, pdfDocument.getFile().getAbsolutePath(), pdfDocument);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupToolbar() {
        try {
            findViewById(IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkPdfManager.navBarColor));
            totalPageText = (TextView) findViewById(IdRes.tv_all);
            currentPageText = (TextView) findViewById(IdRes.tv_current);
            totalPageText.setTextColor(Color.parseColor(SdkPdfManager.navBarTitleColor));
            currentPageText.setTextColor(Color.parseColor(SdkPdfManager.navBarTitleColor));
        } catch (Exception ignored) { }
        findViewById(IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code passed to PermissionHelper.requestPermissions in onCreate.
        if (2 == requestCode) {
            if (grantResults.length == 0) {
                finish();
                return;
            }
            for (int grant_result : grantResults) {
                // One denied permission is enough to stop loading: the dialog either opens the app
                // settings and then finishes, or just finishes.
                if (grant_result != PackageManager.PERMISSION_GRANTED) {
                    showMessageDialog(this, getString(StringRes.dialog_title), getString(StringRes.tip_file_permisson), getString(StringRes.text_cancel), getString(StringRes.text_sure), new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            ActivityUtils.openAppSettings(PdfPreviewActivity.this);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    return;
                }
            }
            // Runs when every result is granted.
            if (path.startsWith("http")) {
                loadRemotePdf(path);
            } else {
                openLocalPdf(path);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // Applies the returned page index, or 0 if it is absent, without animation.
                case PdfPreviewListActivity.REQUEST_CODE:
                    int position = data.getIntExtra("position", 0);
                    viewPager.setCurrentItem(position, false);
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        pdfDocument.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pdfDocument.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered before the task is paused and the reference is dropped, so
        // it must be the same instance that register(...) received.
        if (downloadTask != null) {
            if (downloadListener != null) {
                downloadTask.unRegister(downloadListener);
            }
            downloadTask.pause();
            downloadTask = null;
        }

        // Guarded so that a failed open, or a download that never finished, does not close a
        // document that was never opened.
        if (pdfLoaded) {
            pdfDocument.close();
        }
        if (pagerAdapter != null) {
            pagerAdapter.onDestroy();
        }

        dismissLoading();
    }

    private void loadPdf(final String url) {
        // Stored so that the retry and redownload dialogs raised from DownloadListener can reuse
        // it.
        this.url = url;
        progressBar.setVisibility(View.VISIBLE);
        // The page button stays hidden until openLocalPdf shows it again.
        findViewById(IdRes.rl_fenye).setVisibility(View.INVISIBLE);

        // reuse an earlier download task for this url if there is one
        DownloadTask task = OkDownload.getInstance().getTask(url);
        if (task != null) downloadTask = task;
        else downloadTask = null;

        if (downloadTask != null) {
            // The status value picks the branch. For 0 to 4 the result depends on whether the
            // target file is still on disk. For 5 it depends on the file being non-empty. Any
            // other value starts nothing and leaves only the progress bar showing.
            switch (downloadTask.progress.status) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4: {
                    File downloadFile = new File(downloadTask.progress.folder + File.separator + downloadTask.progress.fileName);
                    // When the file is gone, the old task is removed with its file before a fresh
                    // one is started for the same url.
                    if (!downloadFile.exists()) {
                        downloadTask.remove(true);
                        startNewDownload(url);
                    } else {
                        // Otherwise the existing task gets fresh empty headers and a new listener,
                        // and then it is started.
                        HttpHeaders headers = new HttpHeaders();
                        downloadTask.progress.request.headers(headers);
                        downloadListener = new DownloadListener(url);
                        downloadTask.register(downloadListener).start();
                    }
                }
                break;
                case 5: {
                    String filePath = downloadTask.progress.folder + File.separator + downloadTask.progress.fileName;
                    File file = new File(filePath);
                    // A missing file, or one of 0 bytes, is downloaded again; any other file is
                    // opened with no network use.
                    if (file.exists() && (file.length() > 0)) {
                        openLocalPdf(file.getAbsolutePath());
                    } else {
                        downloadTask.remove(true);
                        startNewDownload(url);
                    }
                }
                break;
                default:
                    break;
            }
        } else {
            // Reached when no earlier task exists for this url.
            startNewDownload(url);
        }
    }

    private void confirmRedownload(final String url) {
        // Confirming removes the current task, if any, and starts over; cancelling closes
        // the screen.
        showMessageDialog(context, null, getString(StringRes.message_download_pdf_again), getString(StringRes.text_cancel), getString(StringRes.button_ok), new DialogCallback() {
            @Override
            public void onConfirm() {
                if (downloadTask != null) {
                    downloadTask.remove(true);
                }
                startNewDownload(url);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private void showNotExistDialog() {
        // Single-button dialog whose only action finishes the activity.
        showConfirmWithCallback(context, getString(StringRes.message_download_pdf_fail_not_exist), getString(StringRes.button_ok), new DialogCallback() {
            @Override
            public void onConfirm() {
                finish();
            }
        });
    }

    private void startNewDownload(String url) {
        // Builds a request for the url with fresh empty headers and a new listener tagged with the
        // url.
        GetRequest<File> request = OkGo.get(url);
        request.headers(new HttpHeaders());
        downloadListener = new DownloadListener(url);
        // The file name comes from DownloadUtils.getFileName(url). The downloadListener field is
        // overwritten, so onDestroy hands this newest listener to unRegister(...).
        downloadTask = OkDownload.request(url, request)
                .priority(100)
                .fileName(DownloadUtils.getFileName(url))
                .save()
                .register(downloadListener);
        // start() is called only after the listener has been registered through the chain above.
        downloadTask.start();
    }

    /**
     * Receives the download task's callbacks on this activity's fields and views; the tag passed
     * to super is the url.
     */
    private class DownloadListener extends com.lzy.okserver.download.DownloadListener {

        DownloadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
            // Only a positive totalSize marks the download as running and reveals the progress
            // panel.
            if (progress.totalSize > 0) {
                downloading = true;
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(Progress progress) {
            if (progress.totalSize > 0) {
                downloading = true;
                progressLayout.setVisibility(View.VISIBLE);
            }
            // Sets the percent of bytes received; for example, currentSize 512 of totalSize 2048
            // gives 25.
            progressBar.setProgress((int) ((double) progress.currentSize * 100.0 / (double) progress.totalSize));
        }

        @Override
        public void onError(Progress progress) {
            // This is the same view as progressLayout, looked up again.
            findViewById(IdRes.progress_pdf_rl).setVisibility(View.INVISIBLE);
            // A missing network takes priority over the exception: its dialog finishes on confirm
            // and leaves the screen as it is on cancel.
            if (!DownloadUtils.isNetworkAvailable(context)) {
                showMessageDialog(context, null, getString(StringRes.tip_network_useless), null, getString(StringRes.button_ok), new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();
                // Socket errors offer a retry of the same task, recreating the listener if the
                // field is null; cancelling finishes the screen.
                if (throwable instanceof SocketException || throwable instanceof SocketTimeoutException) {
                    showMessageDialog(context, null, getString(StringRes.message_download_pdf_timeout), getString(StringRes.text_cancel), getString(StringRes.button_ok), new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            if (downloadTask != null) {
                                if (downloadListener == null)
                                    downloadListener = new DownloadListener(url);
                                downloadTask.register(downloadListener).start();
                            }
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                } else if (throwable instanceof HttpException) {
                    // An HttpException, or a message containing "unexpected end of stream",
                    // leads to the redownload prompt.
                    confirmRedownload(url);
                } else if (throwable.getLocalizedMessage() != null && throwable.getLocalizedMessage().contains("unexpected end of stream")) {
                    confirmRedownload(url);
                } else if (throwable instanceof OkGoException) {
                    // More bytes received than the total, for example currentSize 3000 against
                    // totalSize 2048, shows the not-exist dialog; otherwise the redownload prompt
                    // appears. Any other exception type is only printed.
                    if (progress.totalSize < progress.currentSize) showNotExistDialog();
                    else confirmRedownload(url);
                }
            }
        }

        @Override
        public void onRemove(Progress progress) {
        }

        @Override
        public void onFinish(File t, Progress progress) {
            // Opens when the saved file exists and, if the size is known, is at least that long, for
            // example 2048 bytes of a 2048 total. A shorter file is left unopened, and downloading
            // stays true.
            if (new File(t.getAbsolutePath()).exists() && (progress.totalSize <= 0 || t.length() >= progress.totalSize)) {
                openLocalPdf(t.getAbsolutePath());
                // Cleared after openLocalPdf, so the page button becomes usable once the file is
                // shown.
                downloading = false;
            }
        }
    }
}
