/*
 * Runs a network check as a chain of five timed steps driven by messages on one Handler: a GET to
 * the API host, GETs to two external sites, a file download, and an upload of that downloaded
 * file, followed by a closing step. Each step's callback calls recordStepResult(), which writes
 * the elapsed time into the shared resultJson and posts the message for the next step, so the
 * steps run one after another. A progress dialog shows a fixed percentage per step and lets the
 * user view the results or close it. Closing mid-run clears resultJson, which stops the chain.
 * When the last step runs, the collected JSON is logged and passed to a Router for upload.
 */
package com.talriza.chat.me.setting.settings.netdetect;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.me.setting.viewresult.ViewResultsActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.HttpUtils;

import executor.AppExecutors;

import ui.publish.DetectProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the start button. The detection state below lives as long as the fragment and is reused
 * when the user starts again.
 */
public class NetDetectFragment extends BaseSwipeBackFragment implements View.OnClickListener {

    /**
     * These are the targets of steps 1 to 5. The host keys written in recordStepResult() and
     * passed to reportDnsIp() are separate string literals, so changing a URL here does not change
     * those keys.
     */
    private String apiUrl = "https://api.videoapp.example";
    private String facebookUrl = "https://www.facebook.com";
    private String googleUrl = "https://www.google.com";
    private String downloadUrl = "http://cdn.videoapp.example/images/logo.png";
    private String uploadUrl = "https://upload.videoapp.example:443/app/file/network/detection/upload";

    /**
     * Created on the first click and reused afterwards; onDestroy() dismisses and nulls it. Its
     * progress moves through 5, 20, 35, 50, then up to 75 during the download, then 95 and 100.
     */
    private DetectProgressDialog progressDialog;
    /**
     * Absolute path of the file from step 4. Step 5 uploads and then deletes that file. Nothing
     * here clears the path afterwards, so a later run checks again that the file exists.
     */
    private String downloadedFilePath = null;
    /**
     * Each step sets this when it starts, and recordStepResult() reads it when the step ends, so
     * only one step can be timed at a time.
     */
    private long startTime;
    private String logTag = "NetDetectFragment";
    /**
     * Set by the closing step. onClose() uses it to choose between leaving the page and dropping
     * an unfinished run. Nothing in this class sets it back to false.
     */
    private boolean finished = false;
    /**
     * Holds the collected results: a "ping_time" object with a time per probed host, a "dns_ip"
     * object with resolved IPs, and top-level "download_time" and "upload_time". Null means no run
     * has started or the run was dropped; every writer checks for null first.
     */
    private JSONObject resultJson;

    // Each message runs one detection step; recordStepResult() schedules the next one.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 100001 to 100005 are the five timed steps, 100006 closes the run and 100007
            // drops the results.
            switch (msg.what) {
                case 100001:
                    // Each step overwrites startTime just before it issues its request, so the
                    // measured time covers the full round trip up to the callback.
                    startTime = SystemClock.elapsedRealtime();
                    // Both callbacks lead into recordStepResult(code, 1). Success passes code 0
                    // and an error passes its own code, with -99 and other codes handled alike.
                    HttpUtils.getInstance().get(apiUrl, new HttpUtils.HttpCallback() {
                        @Override
                        public void onError(final int code, String msg) {
                            super.onError(code, msg);
                            switch (code) {
                                case -99:
                                    recordStepResult(code, 1);
                                    break;
                                default:
                                    recordStepResult(code, 1);
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);
                            recordStepResult(0, 1);
                        }
                    }, HttpUtils.PRIORITY, false, false, null, true);

                    break;
                case 100002:
                    startTime = SystemClock.elapsedRealtime();
                    // Follows the same pattern as step 1 but uses the shorter get overload, whose
                    // extra numeric argument is passed as written.
                    HttpUtils.getInstance().get(facebookUrl, 88, new HttpUtils.HttpCallback() {
                        @Override
                        public void onError(final int code, String msg) {
                            super.onError(code, msg);
                            switch (code) {
                                case -99:
                                    recordStepResult(code, 2);
                                    break;
                                default:
                                    recordStepResult(code, 2);
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);
                            recordStepResult(0, 2);
                        }
                    });
                    break;
                case 100003:
                    startTime = SystemClock.elapsedRealtime();
                    HttpUtils.getInstance().get(googleUrl, 88, new HttpUtils.HttpCallback() {
                        @Override
                        public void onError(final int code, String msg) {
                            super.onError(code, msg);
                            switch (code) {
                                case -99:
                                    recordStepResult(code, 3);
                                    break;
                                default:
                                    recordStepResult(code, 3);
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);
                            recordStepResult(0, 3);
                        }
                    });
                    break;
                case 100004:
                    startTime = SystemClock.elapsedRealtime();
                    // During this step the download listener moves the progress bar, not
                    // recordStepResult().
                    FileDownloadManager.getInstance().download(downloadUrl, new DownloadListener() {
                        @Override
                        public void onTaskStart(AsyncTask task) {

                        }

                        @Override
                        public void onProgress(long finish, long total, long speed) {
                            // Maps total onto the 50 to 75 band. For example, total 40 gives
                            // 40*25/100 + 50 = 60. Values outside 1 to 99 leave the bar unchanged.
                            if (total > 0 && total < 100) {
                                if (progressDialog != null) {
                                    progressDialog
                                            .setProgress((int) ((total * 25 / 100) + 50));
                                }
                            }
                        }

                        @Override
                        public void onComplete(File file) {
                            // The step is recorded only while the dialog exists.
                            // recordStepResult(0, 4) only queues step 5, and the path that step 5
                            // reads is assigned right after it.
                            if (progressDialog != null) {
                                progressDialog
                                        .setProgress(75);
                                recordStepResult(0, 4);
                                downloadedFilePath = file.getAbsolutePath();
                                LogUtils.debugWithTag(logTag, "download ok:" + downloadedFilePath);
                            }
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            LogUtils.debugWithTag(logTag, "download failed:" + errorCode);
                            if (progressDialog != null) {
                                progressDialog
                                        .setProgress(75);
                                recordStepResult(-99, 4);
                            }
                        }
                    });
                    break;
                case 100005:
                    startTime = SystemClock.elapsedRealtime();
                    // The upload needs the file downloaded in step 4. An empty path or a missing
                    // file records -99 at once, without a request.
                    if (!TextUtils.isEmpty(downloadedFilePath)) {
                        File logFile = new File(downloadedFilePath);
                        if (logFile.exists()) {

                            HttpUtils.getInstance().uploadLog(uploadUrl, logFile, null, new HttpUtils.HttpCallback() {
                                @Override
                                public void onError(final int code, String msg) {
                                    LogUtils.debugWithTag(logTag, "upload failed:" + code + msg);
                                    // The downloaded file is deleted on both outcomes, so each
                                    // run's upload depends on a fresh download.
                                    logFile.delete();
                                    super.onError(code, msg);
                                    recordStepResult(-99, 5);
                                }

                                @Override
                                public void onSuccess(String data) {
                                    LogUtils.debugWithTag(logTag, "upload Success:" + data);
                                    super.onSuccess(data);
                                    logFile.delete();
                                    recordStepResult(0, 5);
                                }
                            }, "file");
                        } else {
                            recordStepResult(-99, 5);
                        }
                    } else {
                        recordStepResult(-99, 5);
                    }
                    break;
                case 100006:
                    // This step is not timed. It marks the run finished, so closing the dialog
                    // from now on leaves the page.
                    finished = true;
                    if (resultJson != null) {
                        LogUtils.debugWithTag(logTag, "finished" + resultJson.toString());
                    }
                    if (progressDialog != null) {
                        progressDialog
                                .setProgress(100);
                    }
                    // Turns off the release logging that onClick() switched on for the run.
                    HttpUtils.resetReleaseLogSwitch();
                    //buried point
                    if (resultJson != null) {
                        new Router("UploadLog").uploadLog(resultJson.toString());
                    }

                    break;
                case 100007:
                    // Dropping the results makes every pending recordStepResult() and DNS write
                    // return early, which halts the chain once the current request answers.
                    resultJson = null;
                    break;
            }
        }
    };
    /**
     * Stores the elapsed time for the given step, starts the DNS lookup for that step's host,
     * queues the next step's message and, for steps 1, 2, 3 and 5, moves the bar. Code -99 stores
     * the time negated: a start at 1000 ms and an end at 1300 ms gives 300, or -300 for -99. Any
     * other code, including 0, stores the positive value.
     */
    private void recordStepResult(int code, int step){
        long endTime = SystemClock.elapsedRealtime();
        try {
            if (resultJson == null){
                // Returning here queues no further message, which is how a dropped run stops.
                return;
            }
            JSONObject pingTime = resultJson.getJSONObject("ping_time");
            if (step == 1){
                if (code == -99){
                    pingTime.put("api.videoapp.example", startTime - endTime);
                }else {
                    pingTime.put("api.videoapp.example", endTime - startTime);
                }
                // The DNS result is written back later from the handler, so it may arrive after
                // the next step has begun.
                reportDnsIp("api.videoapp.example");
                handler.sendEmptyMessage(100002);
                if (progressDialog != null) {
                    progressDialog
                            .setProgress(20);
                }
            }else if (step == 2){
                if (code == -99){
                    pingTime.put("www.facebook.com", startTime - endTime);
                }else {
                    pingTime.put("www.facebook.com", endTime - startTime);
                }
                reportDnsIp("www.facebook.com");
                handler.sendEmptyMessage(100003);
                if (progressDialog != null) {
                    progressDialog
                            .setProgress(35);
                }
            }else if (step == 3){
                if (code == -99){
                    pingTime.put("www.google.com", startTime - endTime);
                }else {
                    pingTime.put("www.google.com", endTime - startTime);
                }
                reportDnsIp("www.google.com");
                handler.sendEmptyMessage(100004);
                if (progressDialog != null) {
                    progressDialog
                            .setProgress(50);
                }
            }else if (step == 4){
                // Step 4 stores its time at the top level rather than inside "ping_time". It
                // leaves the bar alone because the download callbacks have already set it to 75.
                if (code == -99){
                    resultJson.put("download_time", startTime - endTime);
                }else {
                    resultJson.put("download_time", endTime - startTime);
                }
                reportDnsIp("cdn.videoapp.example");
                handler.sendEmptyMessage(100005);
            }else if (step == 5){
                if (code == -99){
                    resultJson.put("upload_time", startTime - endTime);
                }else {
                    resultJson.put("upload_time", endTime - startTime);
                }
                reportDnsIp("upload.videoapp.example");
                handler.sendEmptyMessage(100006);
                if (progressDialog != null) {
                    progressDialog
                            .setProgress(95);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_network_detect, container, false);
        TextView startDetection = rootView.findViewById(R.id.tv_start_detection);
        startDetection.setOnClickListener(this);
        return attachToSwipeBack(rootView);
    }

    /**
     * Dismisses the dialog, removes every queued step message and posted DNS write so nothing runs
     * on this handler after the fragment is gone, drops the results and turns release logging off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (resultJson != null){
            resultJson = null;
        }
        HttpUtils.resetReleaseLogSwitch();
    }

    /**
     * Starts a run: shows the dialog at 5, makes sure resultJson holds its two nested objects,
     * switches release logging on and queues step 1.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start_detection) {
            if (progressDialog == null) {
                progressDialog = new DetectProgressDialog(this);
                progressDialog.setProgress(5);
                progressDialog.show();
                progressDialog.setOnViewResultClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Results open only while resultJson is non-null; after a close has
                        // dropped the run, this button does nothing.
                        if (resultJson != null && getActivity() != null) {
                            progressDialog.dismiss();
                            if (resultJson != null){
                                ViewResultsActivity.start(getActivity(), resultJson.toString());
                            }
                            getActivity().onBackPressed();
                        }
                    }
                });
                progressDialog.setDialogActionListener(new DetectProgressDialog.DialogActionListener() {
                    @Override
                    public void onClose() {
                        // Nothing happens on close before the results object exists or while getActivity()
                        // is null.
                        if (resultJson != null && getActivity() != null) {
                            // A finished run leaves the page. An unfinished run is dropped through
                            // message 100007, so the remaining steps stop, and the page stays
                            // open.
                            if (finished) {
                                progressDialog.dismiss();
                                getActivity().onBackPressed();
                            } else {
                                handler.sendEmptyMessage(100007);
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
            } else {
                // Later runs reuse the dialog and its listeners and restart the bar at 5.
                progressDialog.setProgress(5);
                progressDialog.show();
            }
            // A results object left from a completed run is reused, and its keys are overwritten
            // step by step. After a dropped run it is null and gets rebuilt.
            if (resultJson == null) {
                resultJson = new JSONObject();
                try {
                    resultJson.putOpt("ping_time", new JSONObject());
                    resultJson.putOpt("dns_ip", new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Release logging stays on until the closing step or onDestroy() resets it.
            HttpUtils.setReleaseLogSwitch();
            handler.sendEmptyMessage(100001);
        }
    }

    public static NetDetectFragment newInstance() {
        return new NetDetectFragment();
    }

    /**
     * Looks up the IP on the executor thread and records it on the handler thread under "dns_ip"
     * keyed by host. An empty IP is not stored, and nothing is stored after the results are dropped.
     */
    private void reportDnsIp(final String originalHost) {
        AppExecutors.getInstance().getVsExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (resultJson == null){
                    return;
                }
                final String ip = HttpUtils.getInstance().getDnsIP(originalHost);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (resultJson == null){
                                return;
                            }
                            JSONObject dnsJson = resultJson.getJSONObject("dns_ip");
                            if (!TextUtils.isEmpty(ip)) {
                                dnsJson.put(originalHost, ip);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getClsName() {
        return "NetDetectFragment";
    }

    @Override
    public int getPageId() {
        return 41;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
    }
}
