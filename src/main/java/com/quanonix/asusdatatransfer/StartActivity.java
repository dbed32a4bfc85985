/*
 * Runs the app's start screen: it shows the license agreement and get-started controls, checks
 * whether a newer app version exists, and walks the user through location, permission and storage
 * steps before opening the next screen. The inner DownloadTask works off the UI thread. It probes
 * which store or server is reachable, then either scrapes a store page or downloads a version
 * file, and reports back in onPostExecute. There it either parses the file or turns the agree and
 * disagree buttons into update and cancel by setting hasNewVersion. The skuIsCN and skuIsWW flags,
 * seeded in onCreate, steer the update source and several dialogs. The permission flow runs
 * through turnOnApp, startChoose and handler message 1001, and onActivityResult resumes it by
 * request code; a latch and a test type can be injected so a test launch can wait for a version
 * check.
 */
package com.quanonix.asusdatatransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.commonres.AsusResUtils;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.ui.ConnectXiaomiActivity;
import com.teltario.datatransfer.wireless.ui.NearbyDeviceDiscoveryActivity;
import com.teltario.datatransfer.wireless.ui.TransmissionActivity;
import com.quanonix.adtres.AdtApplication;
import com.quanonix.adtres.AdtClickListener;
import com.quanonix.adtres.AsusNavigationBar;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.view.CapsuleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class StartActivity extends BaseActivityBigtitle {

    /**
     * LOGTAG and TAG hold the same simple class name, and log calls use the two interchangeably.
     */
    private static String LOGTAG = StartActivity.class.getSimpleName();
    private static String TAG = StartActivity.class.getSimpleName();
    private static final String ACTION_ACTIVITY_RESULT_2_LA = "com.quanonix.asusdatatransfer.action.ACTIVITY_RESULT_TO_LAUNCHER_ACTIVITY";
    /**
     * Read from the "activity_result_action" launch extra in onCreate; null when the extra is
     * absent.
     */
    private String activityResultAction;
    /**
     * Public Downloads directory: downloaded APKs are written here, while version files go to the
     * app's private files directory. initUpdateDir deletes matching leftovers here.
     */
    private File updateDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * Chooses the update source: skuIsCN selects the version-file download and the download web
     * page, and skuIsWW selects the store. onCreate seeds both, and DownloadTask may change them
     * after probing the network.
     */
    private boolean skuIsCN = false;
    private boolean skuIsWW = false;
    /**
     * Set only by makeUpdateAble. While true, the agree and disagree buttons mean update and
     * cancel instead of accepting or refusing the license.
     */
    private boolean hasNewVersion = false;
    AlertDialog continueHintDlg = null;
    private AlertDialog mLicenseDialog = null;
    private AlertDialog mCNLicenseDialog = null;
    /**
     * Last measured height, in pixels, of the top scroll view. setLottieView records it and the
     * license-accept paths restore it; 0 means nothing has been recorded yet, and then the restore
     * steps are skipped.
     */
    private int mTopLastHeight = 0;
    /**
     * Optional latch supplied through setCountdown. It is counted down once per finished version
     * check, and only when the activity was launched with launcher "cdn_test".
     */
    private CountDownLatch mCountdown = null;
    /**
     * Test switch from the "download_test_type" extra or setTestType. Values 1 and 3 swap in
     * alternate version-file URLs, 2 makes parseVersionFile delete the downloaded file before
     * reading it, and 0 keeps normal behaviour.
     */
    private int      mTestDownloadType = 0;
    private boolean  mIsLauncherForCNDTest   = false;
    /**
     * Connect timeout in milliseconds for the two store-page checks; checkNetwork uses its own
     * 10000 ms value.
     */
    private static int     CON_TIME_OUT              = 2000;
    /**
     * Values for DownloadTask.dlFileType, telling onPostExecute whether a successful download is a
     * version file to parse or an APK to install.
     */
    private static final int DL_FILE_TYPE_VERSION     = 1;
    private static final int DL_FILE_TYPE_APK     = 2;
    /**
     * Progress dialog that DownloadTask decorates and updates. Every use is null-checked, and
     * onPostExecute dismisses and clears it.
     */
    AlertDialog mProgressDialog = null;
    /**
     * Per-check state, cleared at the start of checkNewVersion: where the version file and APK are
     * written and the version name read from the version file.
     */
    private String versionFilePath = null;
    private String newApkFilePath = null;
    private String newVersionName = null;
    private String newVersionUrl  = null;
    /**
     * Current task, kept so the dialog cancel handlers and onDestroy can cancel it. It is replaced
     * each time a check or download starts.
     */
    private DownloadTask downloadTask;

    /**
     * Test hook. It only takes effect together with a "cdn_test" launcher, because
     * notifyCNDTestResult checks that flag before counting down.
     */
    public void setCountdown(CountDownLatch countdown) {
        this.mCountdown = countdown;
    }

    /**
     * Null-safe, so a version check finishing without an injected latch does nothing here.
     */
    private void countDown() {
        if (mCountdown != null) {
            mCountdown.countDown();
        }
    }

    public void setTestType(int testType) {
        this.mTestDownloadType = testType;
    }

    /**
     * Only a cdn_test launch releases the latch, so other launches never touch a latch set through
     * setCountdown.
     */
    private void notifyCNDTestResult() {
        if(mIsLauncherForCNDTest) {
            countDown();
        }
    }

    /**
     * Runs one network step off the UI thread: doInBackground returns null on success or an error
     * string, and onPostExecute decides from skuIsCN and dlFileType what success means. A partial
     * wake lock is held from onPreExecute until onPostExecute or onCancelled, so the CPU stays
     * awake during the transfer.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * dlFileType is one of the DL_FILE_TYPE_ values, dlFilePath is the file that
         * doInBackground overwrites, and titleResID is the string resource shown as the progress
         * dialog's title.
         */
        private int dlFileType;
        private String dlFilePath;
        private int titleResID;

        public DownloadTask(Context context, int dlFileType, String dlFilePath, int titleResID) {
            this.context = context;
            this.dlFileType = dlFileType;
            this.dlFilePath = dlFilePath;
            this.titleResID = titleResID;
        }

        /**
         * Scrapes a store's detail page for the published version. It returns true only when a
         * version was found and compareVersion ranks it above the installed versionName. Any
         * failure ends in the catch and returns false, including a timeout, a missing package or a
         * non-numeric version part.
         */
        protected Boolean checkVersionOnqqapp(){
            boolean newVerFound = false;
            HttpsURLConnection connection = null;
            BufferedReader reader = null;

            try {
                String localVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                URL url = new URL("https://sj.qq.com/myapp/detail.htm?apkName=com.quanonix.asusdatatransfer");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(CON_TIME_OUT);
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String content = "";
                String storeVer = "";
                // Captures the digits and dots that follow a "V" in the page's info block; a line
                // containing "V3.2.1" in that block yields "3.2.1".
                Pattern p = Pattern.compile("<div class=\"det-othinfo-data\">V([\\d\\.]+)");
                String line = "";
                // Reading stops at the first matching line. The lines before it are joined into
                // content only for the debug log.
                while ((line = reader.readLine()) != null) {
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        storeVer = m.group(1);
                        break;
                    }
                    content += line;
                }
                Logger.d(LOGTAG, "content: " + content);
                Logger.d(LOGTAG, "app ver: " + localVer + ", store ver: " + storeVer);
                // storeVer stays empty when no line matched, which counts as no new version.
                if (storeVer.length() > 0 && compareVersion(storeVer, localVer) > 0) {
                    newVerFound = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return newVerFound;
        }

        /**
         * Works like checkVersionOnqqapp but against the English Play Store page and its "Latest
         * version:" label. The address passes through ServerUrl.of before it is opened.
         */
        protected Boolean checkVersionOnGooglePlay(){
            boolean newVerFound = false;
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                String localVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                URL url = new URL(com.quanonix.adtres.ServerUrl.of("https://play.google.com/store/apps/details?id=com.quanonix.asusdatatransfer&hl=en"));
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(CON_TIME_OUT);
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String content = "";
                String storeVer = "";
                // Group 1 skips markup or lowercase text between the label and the number, and
                // group 2 takes the number. For "Latest version:</span><div>2.3.1", group 1 is
                // "</span><div>" and group 2 is "2.3.1"; \W excludes digits, so group 1 stops at
                // the first digit.
                Pattern p = Pattern.compile("Latest version:([\\Wa-z]*)([\\d\\.]+)");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        storeVer = m.group(2);
                        break;
                    }
                    content += line;
                }
                Logger.d(LOGTAG, "content: " + content);
                Logger.d(LOGTAG, "app ver: " + localVer + ", store ver: " + storeVer);
                if (storeVer.length() > 0 && compareVersion(storeVer, localVer) > 0) {
                    newVerFound = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return newVerFound;
        }

        /**
         * Counts the URL as reachable only when connecting within 10 seconds yields HTTP 200. Any
         * other response code or any exception gives false, and the connection is always
         * disconnected.
         */
        private boolean checkNetwork(URL url) {
            Logger.d(TAG, "checkNetwork Url: " + url);
            HttpURLConnection urlConnection = null;
            boolean b = false;
            try {
                urlConnection = (HttpURLConnection) new URL(com.quanonix.adtres.ServerUrl.of(url.toString())).openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();
                int _ResCode = urlConnection.getResponseCode();
                if (_ResCode == HttpURLConnection.HTTP_OK) {
                    b = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return b;
        }

        /**
         * Picks an update source when onCreate found neither SKU. The Play Store page wins if it
         * is reachable (skuIsWW); otherwise the passed server URL is tried (skuIsCN). It returns
         * false only when both probes fail. An exception, such as a malformed sUrl[0], leaves both
         * flags unset but still returns true.
         */
        private boolean updatefromnetwork(String... sUrl) {
            boolean IsStartDownload = true;
            try {
                URL url1 = new URL("https://play.google.com/store/apps/details?id=com.quanonix.asusdatatransfer&hl=en");
                URL url2 = new URL(sUrl[0]);
                if (checkNetwork(url1)){
                    Logger.d(TAG, "updatefromnetwork: update via ww");
                    skuIsWW = true ;
                }
                else if(checkNetwork(url2)){
                    Logger.d(TAG, "updatefromnetwork: update via cn");
                    skuIsCN = true ;
                }else{
                    IsStartDownload = false ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return IsStartDownload;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            Logger.d(TAG,"doInBackground");
            // Runs only when neither flag is set; an unreachable network ends the task here with
            // an error string.
            if (!skuIsCN && !skuIsWW){
                if (!updatefromnetwork(sUrl)){
                    return "can't connect network";
                }
            }

            // For a WW or still-unknown source, the store page is probed again. If it is
            // unreachable, the task switches to CN and falls through to the download below, so a
            // device without store access still fetches the version file.
            if (!skuIsCN) {
                try {
                    URL url1 = new URL("https://play.google.com/store/apps/details?id=com.quanonix.asusdatatransfer&hl=en");
                    if (checkNetwork(url1)) {
                        Logger.d(TAG, "checkVersionOnGooglePlay");
                        if (!checkVersionOnGooglePlay()) {
                            return "no new version";
                        } else {
                            // null here means the store has a newer version. With skuIsCN still
                            // false, onPostExecute then calls makeUpdateAble.
                            return null;
                        }
                    } else {
                        Logger.d(TAG, "check update from cn");
                        skuIsCN = true;
                        skuIsWW = false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // Returns -1 when the server sends no length; then no progress is published and
                // the bar keeps its initial state.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(dlFilePath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked between chunks, so cancel(true) from the dialog or onDestroy stops
                    // the copy. The partly written file stays on disk, and because the task is
                    // cancelled, onCancelled runs instead of onPostExecute.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 does not overflow for large files. With
                    // fileLength 8192 and 4096-byte reads, the first chunk publishes 50 and the
                    // second 100.
                    total += count;

                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength));
                    }

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(LOGTAG, e.getMessage());
                return e.toString();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ioe) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            if (mProgressDialog != null) {
                // Decorates the dialog for OOBE launchers and the CN SKU, then resets the title
                // and shows 0%.
                com.quanonix.adtres.Utilities.choosedecorateDialog(mProgressDialog, "oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher),com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()));
                ((TextView)mProgressDialog.findViewById(R.id.tv_updating_title)).setText(titleResID);
                ((TextView)mProgressDialog.findViewById(R.id.tv_update_progress)).setText("...0%");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread for each publishProgress. It switches the bar to a determinate
            // 0 to 100 bar, tinted with the app colour, and mirrors the percentage in the text.
            super.onProgressUpdate(progress);
            if (mProgressDialog != null) {
                ProgressBar progress_bar = ((ProgressBar) mProgressDialog.findViewById(R.id.pb_updating));
                progress_bar.setProgressTintList(ColorStateList.valueOf(com.quanonix.adtres.Utilities.getAppColor(getApplicationContext(), true)));
                progress_bar.setIndeterminate(false);
                progress_bar.setMax(100);
                progress_bar.setProgress(progress[0]);
                ((TextView)mProgressDialog.findViewById(R.id.tv_update_progress)).setText(String.format("...%d%%", progress[0]));
            }

        }

        @Override
        protected void onPostExecute(String result) {
            Logger.d(TAG,"onPostExecute");
            // Released first so the lock is dropped on every completed path, success or error.
            mWakeLock.release();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (result != null) {
                Logger.e(LOGTAG, String.format("Download error: %s", result));
            } else {
               Logger.d(TAG,"null == result");
                 // Success depends on the source. For CN, the downloaded file is a version file to
                 // parse or an APK to install, chosen by dlFileType. For WW, success already means
                 // the store has a newer version.
                 if (skuIsCN) {
                      if (this.dlFileType == DL_FILE_TYPE_VERSION) {
                           parseVersionFile();
                      } else if (this.dlFileType == DL_FILE_TYPE_APK) {
                           installNewApk();
                      }
                 }else{
                     makeUpdateAble();
                 }
            }
            // Runs for every completed result, errors included, so a waiting test latch is
            // released once per finished task.
            notifyCNDTestResult();
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            mWakeLock.release();
            Logger.d(LOGTAG, "cancel downloading");
        }
    }

    /**
     * Starts a version check. It clears the previous check's state, names a fresh version file in
     * the private files directory and runs DownloadTask on the URL from getVersionFileUrl, and the
     * builder's cancel handlers call cancel(true) on that task. onCreate calls it, and it is
     * public so a test launch can trigger it.
     */
    public void checkNewVersion() {
        Logger.d(LOGTAG, "enter checkNewVersion");

        // reset values
        versionFilePath = null;
        newApkFilePath = null;
        newVersionName = null;
        newVersionUrl = null;

        // The millisecond timestamp in the file name keeps each check's file apart from earlier
        // ones.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date now = new Date();
        String dateStr = dateFormat.format(now);

        // download version file
        versionFilePath = String.format("%s/AsusDataTransfer_%s.ver", getApplicationContext().getFilesDir(), dateStr);
        downloadTask = new DownloadTask(this, DL_FILE_TYPE_VERSION, versionFilePath, R.string.updating);
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        LayoutInflater inflater = this.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.progress_dialog_view, null));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Logger.d(LOGTAG, "Checking version was cancelled.");
                downloadTask.cancel(true);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.d(LOGTAG, "Checking version was cancelled.");
                downloadTask.cancel(true);
            }
        });
        // doInBackground uses this single argument both as the CN reachability probe and as the
        // download source.
        downloadTask.execute(com.quanonix.adtres.ServerUrl.of(getVersionFileUrl()));
    }

    /**
     * Precedence: a file named enable_debug_ADT at the root of external storage selects the
     * preview URL regardless of test type. Otherwise test type 1 or 3 selects its alternate file,
     * and any other value uses the default URL.
     */
    private String getVersionFileUrl() {
        String url;

        if (new File(String.format("%s/enable_debug_ADT", Environment.getExternalStorageDirectory().getAbsolutePath())).exists()) {
            // use enable_debug_ADT as flag to use preview URL
            url = "http://cdntest.vendor.example/DataTransfer/DataTransfer.ver";
        } else {
            if(mTestDownloadType == 1) {
                url = "http://10.1.5.7/dl/AsusDTConfig/AsusDataTransfer_Empty.ver";
            } else {
                if(mTestDownloadType == 3) {
                    url = "http://10.1.5.7/dl/AsusDTConfig/AsusDataTransfer_WrongFormat.ver";
                } else {
                    url = "https://event.vendor.example/datatransfer/apks/DataTransfer.ver";
                }
            }
        }

        return url;
    }

    /**
     * Reads the downloaded version file as UTF-8 JSON, requires "package", "versioncode" and
     * "versionname", and offers an update when versionname ranks above the installed versionName.
     * A missing file, bad JSON, a missing key or a non-numeric version part ends in the catch with
     * only a log, and the screen stays unchanged.
     */
    private void parseVersionFile() {
        try {
            // Test type 2 removes the file first, so opening it below throws and the error path
            // runs.
            if(mTestDownloadType == 2) {
                File file = new File(versionFilePath);
                if(file.exists()) {
                    file.delete();
                }
            }
            InputStream is = new FileInputStream(versionFilePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer, "UTF-8");
            Logger.d(LOGTAG, String.format("version info: %s", text));
            JSONObject obj = new JSONObject(text);
            // Their values are not kept, but getString and getInt throw when a key is missing or
            // cannot be converted, so such a file is rejected.
            obj.getString("package");
            obj.getInt("versioncode");
            newVersionName = obj.getString("versionname");

            String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // For example, versionname "2.1.0" against installed "2.0.9" compares to 1, which is
            // above 0, so makeUpdateAble runs; an equal or older version leaves the screen as it
            // is.
            if (newVersionName.length() > 0 && compareVersion(newVersionName, currentVersion) > 0) {
                makeUpdateAble();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(LOGTAG, "parseVersionFile error ");
            Logger.e(LOGTAG, e.getMessage());
        }

    }

    /**
     * Downloads an APK into updateDir under a name holding the version and a timestamp, such as
     * AsusDataTransfer_v2.1.0_<timestamp>.apk, which initUpdateDir's cleanup filter also matches.
     * onPostExecute installs it only while skuIsCN is set, since other sources skip the download
     * stage.
     */
    private void downloadNewApk(String newVerName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date now = new Date();
        String dateStr = dateFormat.format(now);

        // download
        newApkFilePath = String.format("%s/AsusDataTransfer_v%s_%s.apk", updateDir.getAbsolutePath(), newVerName, dateStr);
        downloadTask = new DownloadTask(this, DL_FILE_TYPE_APK, newApkFilePath, R.string.updating);
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        LayoutInflater inflater = this.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.progress_dialog_view, null));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Logger.d(LOGTAG, "Downloading apk was cancelled.");
                downloadTask.cancel(true);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.d(LOGTAG, "Downloading apk was cancelled.");
                downloadTask.cancel(true);
            }
        });
        // newVersionUrl must already hold the APK address here; checkNewVersion resets it to null.
        downloadTask.execute(newVersionUrl);
    }

    /**
     * Opens the system installer on newApkFilePath. From API 24, file URIs may not be handed to
     * other apps, so a content URI from the FileProvider authority is used with a read grant.
     * Older releases use the plain file URI with FLAG_ACTIVITY_NEW_TASK; in both branches setFlags
     * replaces any earlier flags.
     */
    private void installNewApk() {
        Intent install = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(newApkFilePath);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), "com.quanonix.asusdatatransfer.fileprovider", apkFile), "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(install);
    }

    /**
     * Prefers the Play Store app: among activities handling the market URI, it targets the one
     * owned by com.android.vending explicitly, so no chooser appears. It starts that activity as a
     * new task and clears store screens above it. When no handler belongs to that package, it
     * opens the store's web page in whatever app handles https links.
     */
    public static void updateFromGooglePlay(Context context) {
        String packageName = context.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(marketIntent, 0)) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                marketIntent.setComponent(component);
                context.startActivity(marketIntent);
                return;
            }
        }
        // Play Store app not found, open the store web page instead
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    /**
     * Deletes leftover files in updateDir whose names start with AsusDataTransfer and end in ver
     * or apk, or creates the directory when it does not exist. A null directory is only logged.
     */
    private void initUpdateDir() {

        if (updateDir != null) {
            if (updateDir.exists()) {
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith("AsusDataTransfer") && (name.endsWith("ver") || name.endsWith("apk"));
                    }
                };
                File[] files = updateDir.listFiles(filter);
                for (File f : files) {
                    Logger.d(LOGTAG, String.format("delete %s", f.getName()));
                    f.delete();
                }
            } else {
                Logger.d(LOGTAG, String.format("create %s", updateDir));
                updateDir.mkdirs();
            }
        } else {
            Logger.e(LOGTAG, "updateDir is null");
        }
    }

    @Override
    protected int getLayoutResourceID() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return R.layout.activity_start_bigtitle;
        } else {
            return R.layout.activity_start;
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.app_name_npc);
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void createCTALicenseDialog() {
        // Create your own license dialog of CTA.
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");
        // Read before super.onCreate, so appRole, launcher and the test settings are already set
        // while the base class initialises.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            appRole = bundle.getString("appRole", "UNKNOWN");
            launcher = bundle.getString("launcher", "UNKNOWN");
            activityResultAction = bundle.getString("activity_result_action", null);
            mTestDownloadType = bundle.getInt("download_test_type", 0);
            if("cdn_test".equals(launcher)) {
                mIsLauncherForCNDTest = true;
            }
        }

        super.onCreate(savedInstanceState);

        // A "before_pid" key in the saved state marks a restart after the process was killed; the
        // case is only logged.
        if (null != savedInstanceState && savedInstanceState.containsKey("before_pid")) {
            Logger.d(LOGTAG, "onCreate restore after kill");
        }

        // The permission name sequences and the location dialog are prepared now, so the later
        // permission steps in appleLocationPrem and turnOnApp find them ready.
        permNameSequence = generatePermNameSequence();
        permNameSequenceML = generatePermNameSequenceML();
        createLocationDialog(this);

        // Only the OOBE launchers get a navigation bar and a back arrow; the arrow returns
        // RESULT_CANCELED to the caller.
        if ("oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher)) {
            if ("cnoobe".equalsIgnoreCase(launcher))findViewById(R.id.cn_navi_bar).setVisibility(View.VISIBLE);
            if ("oobe".equalsIgnoreCase(launcher))findViewById(R.id.navi_bar).setVisibility(View.VISIBLE);
            ImageView mImagePreviousBack = findViewById(R.id.btn_previous_back);
            mImagePreviousBack.setImageTintList(ColorStateList.valueOf(com.quanonix.adtres.Utilities.getAppColor(getApplicationContext(), true)));
            mImagePreviousBack.setOnClickListener(new AdtClickListener() {
                @Override
                public void performClick(View view) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }

        // Seeds the SKU flags; DownloadTask may switch them later after probing which server is
        // reachable.
        skuIsCN = com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext());
        skuIsWW = com.quanonix.adtres.Utilities.isSKU_WW(getApplicationContext());
        Logger.d(LOGTAG, "check cn sku return " + skuIsCN);
        Logger.d(LOGTAG, "check ww sku return " + skuIsWW);
        final LinearLayout lNotAgree = (LinearLayout) findViewById(R.id.lay_not_agree);
        final LinearLayout lAgree = (LinearLayout) findViewById(R.id.lay_agree);
        final LinearLayout lLicInfo = (LinearLayout) findViewById(R.id.lay_lic_info);
        PrefManager prefManager1 = new PrefManager(this);

        // Users who already agreed see only the get-started row; others see the agree and disagree
        // row plus the license notice.
        if (prefManager1.isLicenseAgreementAgreed()) {
            lAgree.setVisibility(View.VISIBLE);
            lNotAgree.setVisibility(View.GONE);
            lLicInfo.setVisibility(View.GONE);
        } else {
            lAgree.setVisibility(View.GONE);
            lNotAgree.setVisibility(View.VISIBLE);
            lLicInfo.setVisibility(View.VISIBLE);
        }

        CapsuleButton btnStart = (CapsuleButton) findViewById(R.id.btn_get_started);
        btnStart.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                startDT();
            }
        });

        CapsuleButton btnAgree = (CapsuleButton) findViewById(R.id.btn_agree);
        btnAgree.setText(R.string.agree);
        // The button has two roles. Once makeUpdateAble has set hasNewVersion, it reads Update and
        // only opens the update source. Otherwise it records the license agreement, swaps to the
        // get-started row, restores the top area's recorded height, refits the animation and goes
        // straight on with startDT.
        btnAgree.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                if(hasNewVersion) {
                    updateNewVersion();
                } else {
                    new PrefManager(getApplicationContext()).agreeLicenseAgreement(true);
                    LauncherApplication.initFirebase(getApplicationContext());
                    lAgree.setVisibility(View.VISIBLE);
                    lNotAgree.setVisibility(View.GONE);
                    lLicInfo.setVisibility(View.GONE);
                    final ScrollView layoutTop = (ScrollView) findViewById(R.id.top);
                    // mTopLastHeight stays 0 until setLottieView has measured the top area; until
                    // then, the laid-out height is kept.
                    if (mTopLastHeight > 0) {
                        RelativeLayout.LayoutParams layoutRlParams = (RelativeLayout.LayoutParams) layoutTop.getLayoutParams();
                        layoutRlParams.height = mTopLastHeight;
                        layoutTop.setLayoutParams(layoutRlParams);
                    }
                    setLottieView(true);

                    startDT();
                }
            }
        });

        // Runs before any agreement, so setLottieView can measure and record the top area's height
        // for the restore steps in the agree paths.
        setLottieView(false);

        CapsuleButton btnDisagree = (CapsuleButton) findViewById(R.id.btn_disagree);
        btnDisagree.setText(R.string.disagree);
        btnDisagree.setTextColor(com.quanonix.adtres.Utilities.getAppColor(getApplicationContext(), true));
        // While an update is offered, this button is Cancel: it hides the update row, clears
        // hasNewVersion and continues as if the user had accepted. Otherwise a CN device gets the
        // CN internet-use dialog and any other device closes the screen.
        btnDisagree.setOnClickListener(new AdtClickListener() {
            @Override
            public void performClick(View v) {
                if(hasNewVersion) {
                    LinearLayout lNotAgree = (LinearLayout) findViewById(R.id.lay_not_agree);
                    LinearLayout lAgree = (LinearLayout) findViewById(R.id.lay_agree);
                    lAgree.setVisibility(View.VISIBLE);
                    lNotAgree.setVisibility(View.GONE);
                    hasNewVersion = false;
                    startDT();
                } else {
                    if (com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext())) {
                        createCNLicenseDialog();
                    } else {
                        finish();
                    }
                }
            }
        });
        // Edge-to-edge layout for the control board is applied only from API 35.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            com.quanonix.adtres.Utilities.setEdgeToEdge((LinearLayout) findViewById(R.id.control_board));
        }
        AsusNavigationBar mAsusBottomBar = (AsusNavigationBar) this.findViewById(R.id.oobe_navigation);
        mAsusBottomBar.setNextButtonText(R.string.agree);
        // In these callbacks, back is relabelled skip below and returns RESULT_OK. Next repeats
        // startDT's restore-hint check without its analytics initialisation.
        mAsusBottomBar.setNavigationBarListener(new AsusNavigationBar.NavigationBarListener() {
            @Override
            public void onNavigateBack() {
                AdtApplication.trackActionEvent("Evt_BtnClick", "O_NavBar", "BtnClick_NB_Next");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onNavigateNext() {
                AdtApplication.trackActionEvent("Evt_BtnClick", "Home", "BtnClick_Start");
                boolean bShowHint = false;
                try {
                    bShowHint = Util.hasNotInstalledAppOrUnrestoredAppData(getApplicationContext());
                }catch (Exception mNameNotFoundException){
                    mNameNotFoundException.printStackTrace();
                }
                if(bShowHint) {
                    showContinueHintDlg();
                } else {
                    turnOnApp(true);
                }
            }
        });

        mAsusBottomBar.setBackButtonText(R.string.oobe_skip);
        // Replaces the agree label set above, so the bar finally shows skip and get-started.
        mAsusBottomBar.setNextButtonText(R.string.oobe_get_start);
        Intent intent = this.getIntent();
        //the main page launch from notification
        if(intent.hasExtra("notificaiton_id")){
            // The key is spelled notificaiton_id, and the sender must use the same spelling. Only
            // ids above 0 are cancelled, so the default -1 does nothing.
            int notificaiton_id = intent.getIntExtra("notificaiton_id",-1);
            if(notificaiton_id > 0){
                NotificationManager nm =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notificaiton_id);
            }
        }

        // no version check when launched from OOBE or as target only
        if (!"oobe".equalsIgnoreCase(launcher) && !"cnoobe".equalsIgnoreCase(launcher) && !"target_only".equalsIgnoreCase(launcher) && isCheckNewVersion()) {
            // isCheckNewVersion also requires an accepted license and a non-test launch, so no
            // check runs before the license is accepted or during a cdn_test launch.
            checkNewVersion();
        }

        // oobe mode: only show startup page
        if (launcher.equalsIgnoreCase("oobe")) {
            // In OOBE both button rows are hidden, leaving the navigation bar as the only way
            // forward.
            lAgree.setVisibility(View.GONE);
            lNotAgree.setVisibility(View.GONE);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        // cnoobe mode: decorate the activity and hide the bottom navigation bar
        if (launcher.equalsIgnoreCase("cnoobe")) {
            com.quanonix.adtres.Utilities.decorateActivity(this);

            mAsusBottomBar.setVisibility(View.GONE);
        }

        final TextView instruction = findViewById(R.id.app_instruction);
        instruction.setText(String.format(getString(R.string.app_instruction_v2_r_0903_npc), getString(R.string.app_name_npc)));

        // Dark status-bar icons on a light bar are requested only when mThemeStyle is 0.
        AsusResUtils.setLightStatusBar(this, mThemeStyle == 0);

        // Runs after hasNewVersion is known to be false at startup; makeUpdateAble calls setTips
        // again when an update is found.
        setTips();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String mTermOfSettings = String.format(getString(R.string.text_personal_info_statement), getString(R.string.app_name_npc));
        if (com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext())) {
            menu.add(0, com.quanonix.asusdatatransfer.R.id.app_main, 1, mTermOfSettings);
        }
        return true;
    }

    /**
     * Each flag is checked on its own, so when both are set, the download page and the store both
     * open. CN opens the download page through ServerUrl.of in a browser, and WW goes through
     * updateFromGooglePlay; the activity stays open either way.
     */
    private void updateNewVersion() {
        AdtApplication.trackActionEvent("Evt_BtnClick", "Home", "BtnClick_Update");
        if(skuIsCN) {
            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(com.quanonix.adtres.ServerUrl.of("http://event.vendor.example/datatransfer/DataTransfer_APK_download_page.html")));
            startActivity(updateIntent);
        }

        if(skuIsWW) {
            Logger.d(LOGTAG, "update from Google Play");
            updateFromGooglePlay(StartActivity.this);
        }
    }

    /**
     * Shared entry for starting a transfer. Analytics is initialised only once the license is
     * accepted. If Util reports apps not yet installed or app data not restored, the
     * continue-restore prompt comes first; otherwise the permission flow starts through
     * turnOnApp(true).
     */
    private void startDT() {
        PrefManager prefManager = new PrefManager(getApplicationContext());
        if(prefManager.isLicenseAgreementAgreed()){
            AdtApplication.initFirebase();
        }
        AdtApplication.trackActionEvent("Evt_BtnClick", "Home", "BtnClick_Start");
        boolean bShowHint = false;
        try {
            bShowHint = Util.hasNotInstalledAppOrUnrestoredAppData(getApplicationContext());
        }catch (Exception mNameNotFoundException){
            mNameNotFoundException.printStackTrace();
        }
        if(bShowHint) {
            showContinueHintDlg();
        } else {
            turnOnApp(true);
        }
    }

    /**
     * Builds the non-cancelable CN internet-use dialog. Agreeing repeats btnAgree's steps: record
     * the license, swap to the get-started row, restore the top height and continue with startDT.
     * Exiting closes the activity. The dialog is kept in mCNLicenseDialog and passed to the shared
     * tint and decoration helpers.
     */
    private void createCNLicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        final LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.license_dialog, null);
        TextView tvContent = (TextView) view.findViewById(R.id.txt_eula);
        String mTermContent = getString(R.string.cn_cta_internet_declaration);
        tvContent.setText(String.format(mTermContent, getString(R.string.app_name_npc)));
        String mTermTitle = getString(R.string.cn_cta_main_dialog_title);
        builder.setView(view);
        builder.setTitle(mTermTitle);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.cn_cta_main_dialog_agree_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PrefManager prefManager = new PrefManager(getApplicationContext());
                prefManager.agreeLicenseAgreement(true);
                LauncherApplication.initFirebase(getApplicationContext());

                LinearLayout lNotAgree = (LinearLayout) findViewById(R.id.lay_not_agree);
                LinearLayout lAgree = (LinearLayout) findViewById(R.id.lay_agree);
                LinearLayout lLicInfo = (LinearLayout) findViewById(R.id.lay_lic_info);

                lAgree.setVisibility(View.VISIBLE);
                lNotAgree.setVisibility(View.GONE);
                lLicInfo.setVisibility(View.GONE);

                final ScrollView layoutTop = (ScrollView) findViewById(R.id.top);
                if (mTopLastHeight > 0) {
                    RelativeLayout.LayoutParams layoutRlParams = (RelativeLayout.LayoutParams) layoutTop.getLayoutParams();
                    layoutRlParams.height = mTopLastHeight;
                    layoutTop.setLayoutParams(layoutRlParams);
                }
                setLottieView(true);

                startDT();
            }
        });
        builder.setNegativeButton(getString(R.string.cn_cta_main_dialog_exit_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                StartActivity.this.finish();
            }
        });
        com.quanonix.adtres.Utilities.tintDialog(mCNLicenseDialog = builder.create(), getApplicationContext(), false);
        com.quanonix.adtres.Utilities.choosedecorateDialog(mCNLicenseDialog,"oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher),com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // OOBE launches report a separate screen name.
        AdtApplication.trackViewScreen(this, launcher.equalsIgnoreCase("oobe") ? "O_Home" : "Home");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.d(LOGTAG,"enter onWindowFocusChanged");
        if (hasFocus) {
            if (launcher.equalsIgnoreCase("cnoobe")) {
                com.quanonix.adtres.Utilities.decorateActivity(this);
                AsusResUtils.setLightStatusBar(this,mThemeStyle == 0);
                Logger.d(LOGTAG,"launcher is cnoobe");
            }
        }
        Logger.d(LOGTAG,"exit onWindowFocusChanged");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds, without showing, the non-cancelable location dialog and stores it in
     * mLocaiotnDialog. CN devices get HTML content and CN button labels; other devices get a
     * description followed by three items, one per line. Agreeing records location consent, then
     * either opens the permission screen when general consent is missing or requests location
     * permissions. The negative button only closes the dialog.
     */
    private void createLocationDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        boolean isCN = com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext());
        View view = LayoutInflater.from(context).inflate(R.layout.location_dialog, null);
        TextView tvContent = (TextView) view.findViewById(R.id.txt_eula);
        if (isCN) {
            tvContent.setText(Html.fromHtml(String.format(getString(R.string.cn_cta_location_dialog_content), getString(R.string.app_name_npc))));
            builder.setTitle(R.string.cn_cta_location_dialog_title);
        } else {
            String appName = getResources().getString(R.string.app_name_npc);
            tvContent.setText(String.format("%s\n\n%s\n%s\n%s",
                    String.format(getResources().getString(R.string.location_dialog_description), appName),
                    getResources().getString(R.string.location_dialog_item_1),
                    getResources().getString(R.string.location_dialog_item_2),
                    getResources().getString(R.string.location_dialog_item_3)));
            builder.setTitle(R.string.location_dialog_title);
        }
        builder.setView(view);
        builder.setCancelable(false);
        int positiveText = com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()) ? R.string.right_button_cn_location_dialog : R.string.agree;
        int negativeText = com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()) ? R.string.cn_cta_main_dialog_exit_button : R.string.disagree;
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefManager mPrefManager = new PrefManager(getApplicationContext());
                mPrefManager.agreeLocationPermission(true);
                if (!mPrefManager.isAgreePermission()) {
                    showWWPermissionsActivity();
                } else if (!checkLocationPermissions(getApplicationContext())) {
                    appleLocationPrem();
                }
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mLocaiotnDialog = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(mLocaiotnDialog, getApplicationContext(), false);
    }

    /**
     * Requests any missing location permissions with request code 12 and records in PrefManager
     * when a rationale should be shown. With all location permissions held, it moves on. If the
     * other permissions and all-files access are both granted, it clears the rationale flag and
     * continues with turnOnApp(true). Missing all-files access triggers a request for it, and
     * missing other permissions trigger applyAllPermissions.
     */
    protected void appleLocationPrem() {
        List<String> deniedPerms = new ArrayList<>();
        List<String> rationalePerms = new ArrayList<>();
        PrefManager prefManager = new PrefManager(getApplicationContext());
        for (String perm : permLocation) {
            Logger.d(TAG, "applyPermission:" + perm);
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                deniedPerms.add(perm);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    rationalePerms.add(perm);
                    prefManager.setIsRationalePremission(true);
                }
            }
        }
        if (deniedPerms.size() > 0) {
            ActivityCompat.requestPermissions(this, deniedPerms.toArray(new String[deniedPerms.size()]), 12);
        } else if (checkOtherPermissions(getApplicationContext())) {
            if (isExternalStorageManager()) {
                new PrefManager(this).setIsRationalePremission(false);
                turnOnApp(true);
            } else {
                applyExternalStorageManager();
            }
        } else {
            applyAllPermissions(true);
        }
    }

    @Override
    protected void turnOnApp(boolean bAskAgain) {
        PrefManager prefManager = new PrefManager(getApplicationContext());
        if (com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext())) {
            startChoose();
        } else {
            boolean agreePermission = prefManager.isAgreePermission();
            if (!agreePermission) {
                prefManager.agreeLocationPermission(true);
                prefManager.agreePermission(true);
                // Asking the user again is allowed only when bAskAgain is true and the user has
                // not chosen never-show-again.
                boolean bR = checkRequisitePermissions(this, true, !prefManager.isPermNeverShowAgain() && bAskAgain);
                if(!bR) {
                    applyAllPermissions(true);
                } else {
                    turnOnApp(bAskAgain);
                }
            } else {
                boolean premNeverShowAgain = prefManager.isPermNeverShowAgain();
                boolean bR = checkRequisitePermissions(this, true, !premNeverShowAgain && bAskAgain);
                if (!bR) {
                    showPremDialog();
                } else {
                    startChoose();
                }
            }
        }
    }

    @Override
    protected void initUIHandler() {
        mUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case 1001:
                        startChooseActivity();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Uses request code 14. onActivityResult continues with message 1001 when this screen returns
     * result 5. Exceptions from starting the activity are only printed.
     */
    private void startArchiveActivity(){
        try {
            Intent intentArcApp = new Intent(this, ArchivedAppListActivity.class);
            intentArcApp.putExtra("launcher", launcher);
            this.startActivityForResult(intentArcApp, 14);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks the next screen. OOBE and target_only launches go to ChooseOS with request 0. Other
     * devices that pass Utilities.isZenfone go to ChooseRole with all launch extras copied and
     * request 5; both API branches do the same. Remaining devices first get a VPN dialog when
     * needed. Only if none was shown does the discovery screen start with request 1, and from API
     * 26 one manufacturer gets a dedicated connect screen instead.
     */
    private void startChooseActivity(){
        if (launcher.equalsIgnoreCase("oobe") || "cnoobe".equalsIgnoreCase(launcher) || "target_only".equalsIgnoreCase(launcher)) {
            Intent intent = new Intent(this, ChooseOS.class);
            intent.putExtra("launcher", launcher);
            this.startActivityForResult(intent, 0);
        } else {

            if (Utilities.isZenfone(getApplicationContext())) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    Intent rpIntent = new Intent(this, ChooseRole.class);
                    Bundle b = getIntent().getExtras();
                    if (b != null) {
                        rpIntent.putExtras(b);
                    }
                    this.startActivityForResult(rpIntent, 5);
                } else {
                    Intent rpIntent = new Intent(this, ChooseRole.class);
                    Bundle b = getIntent().getExtras();
                    if (b != null) {
                        rpIntent.putExtras(b);
                    }
                    this.startActivityForResult(rpIntent, 5);
                }
            } else {

                    boolean bShowDialog = Utilities.showVpnDialogIfNeed(Utilities.createVpnDialog(this),getApplicationContext());
                  if(!bShowDialog) {
                        Intent mNearbyDeviceDiscoveryActivity = new Intent(this, NearbyDeviceDiscoveryActivity.class);
                      if("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                         mNearbyDeviceDiscoveryActivity = new Intent(this, ConnectXiaomiActivity.class);
                        mNearbyDeviceDiscoveryActivity.putExtra("launcher", launcher);
                        this.startActivityForResult(mNearbyDeviceDiscoveryActivity,1);
                    }
            }
        }
    }
    /**
     * Archived apps take priority and end the call here. Otherwise a worker thread posts message
     * 1001, so startChooseActivity runs on the UI thread. Only on API 33, while a permission
     * dialog is showing, it first waits 200 ms; an interrupt during that wait skips the message.
     */
    private void startChoose() {
        if(Utilities.existArchivedApp(getApplicationContext())){
            startArchiveActivity();
            return;
        }

        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mIsShowPermissionDialog) {
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                            Thread.sleep(200);
                        }
                    }
                    sendMessage(1001, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        });
        mThread.start();
    }

    /**
     * Builds the non-cancelable statement dialog into mLicenseDialog. The title is the CN title on
     * CN devices and the privacy-policy title elsewhere. Agreeing initialises analytics, records
     * general consent and then either requests missing permissions or continues through
     * turnOnApp(true). Exiting in OOBE sets RESULT_OK without finishing; elsewhere it only records
     * the choice.
     */
    private void createLicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.license_dialog, null);
        TextView tvContent = view.findViewById(R.id.txt_eula);
        getResources().getString(R.string.app_name_npc);

        tvContent.setText(Html.fromHtml(String.format(getString(R.string.cn_cta_main_dialog_content), getString(R.string.app_name_npc))));
        String Title = getString(com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()) ? R.string.cn_cta_main_dialog_title : R.string.privacy_policy_title);

        builder.setView(view);
        builder.setTitle(Title);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.cn_cta_main_dialog_agree_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LauncherApplication.initFirebase(getApplicationContext());
                AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_HomeStatement", "BtnClick_Statement_Y");
                PrefManager prefManager = new PrefManager(getApplicationContext());
                prefManager.agreePermission(true);
                boolean premNeverShowAgain = prefManager.isPermNeverShowAgain();
                // Asks again unless the user chose never-show-again, since this is a fresh
                // consent.
                boolean bR = checkRequisitePermissions(StartActivity.this, true, !premNeverShowAgain);
                if (!bR) {
                    applyAllPermissions(true);
                } else {
                    turnOnApp(true);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cn_cta_main_dialog_exit_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (launcher.equalsIgnoreCase("oobe") || "cnoobe".equalsIgnoreCase(launcher)) {
                    AdtApplication.trackActionEvent("Evt_BtnClick", "O_NavBar", "BtnClick_NB_Next");
                    setResult(Activity.RESULT_OK);
                } else {
                    AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_HomeStatement", "BtnClick_Statement_N");
                }
            }
        });
        com.quanonix.adtres.Utilities.tintDialog(mLicenseDialog = builder.create(), getApplicationContext(), false);
        com.quanonix.adtres.Utilities.choosedecorateDialog(mLicenseDialog,"oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher),com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Logger.d(LOGTAG,String.format("onActivityResult: requestCode: %d, resultCode: %d, data: %s",requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
        PrefManager mPrefManager = new PrefManager(getApplicationContext());
        if (requestCode == 3) {
            // Result 4 from the permission screen counts as consent. If permissions are still
            // missing, applyAllPermissions(false) runs and the method returns without calling
            // turnOnApp.
            if(resultCode == 4) {
                mPrefManager.agreePermission(true);
                boolean premNeverShowAgain = mPrefManager.isPermNeverShowAgain();
                boolean bR = checkRequisitePermissions(this, true, !premNeverShowAgain);
                if (!bR) {
                    applyAllPermissions(false);
                    return;
                }
                turnOnApp(true);
            }
        } else if (requestCode == 7) {
            // Rechecks with prompting allowed unless the user chose never-show-again; still
            // missing permissions start applyAllPermissions again.
            boolean premNeverShowAgain = mPrefManager.isPermNeverShowAgain();
            boolean bR = checkRequisitePermissions(this, true, !premNeverShowAgain);
            if (bR) {
                turnOnApp(true);
            } else {
                applyAllPermissions(true);
            }
        }else if(requestCode == 2) {
            // Request 2 returns from the settings screen, so permissions are checked without
            // prompting. If they are still missing, the user is sent to the settings request
            // again.
            boolean bR = checkRequisitePermissions(this, true, false);
            if (bR) {
                turnOnApp(false);
            } else {
                showPermissionRequestFromSettings();
            }
        } else if (requestCode == 9) {
            // With all-files access granted, the rationale flag is cleared and the flow continues
            // without asking again. Without it, the screen closes with result 1.
            if (isExternalStorageManager()) {
                new PrefManager(this).setIsRationalePremission(false);
                turnOnApp(false);
            } else {
                setResult(1);
                this.finish();
            }
        } else if (requestCode == 14 && resultCode == 5) {
            // The archived apps list was passed (RESULT_ARCHIVED_SKIP): go on to the choice.
            sendMessage(1001, null);
        } else {
            // A child that ends with RESULT_FIRST_USER ends this screen too, and the caller
            // receives the same result.
            if(resultCode == Activity.RESULT_FIRST_USER){
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) mProgressDialog.dismiss();
        if (downloadTask != null) {
            Logger.d(LOGTAG, "cancel current download task");
            downloadTask.cancel(true);
        }
        if(continueHintDlg != null)continueHintDlg.dismiss();
    }


    /**
     * Fits the welcome animation and the top scroll view to the screen after layout, only from API
     * 31. bAgree true means the license was just accepted, and the recorded mTopLastHeight is
     * reused. false measures the top area and records its height.
     */
    private void setLottieView(boolean bAgree) {
        final LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        final boolean bAgreeCN = bAgree;
        Utilities.setWelcomeLottieColor(animationView ,getApplicationContext());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // Runs once, after layout has produced measured sizes, and then unregisters itself.
            animationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Remove the listener to avoid multiple calls
                    animationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int animationViewH = animationView.getMeasuredHeight();
                    int viewHeight = animationView.getHeight();

                    int hHide = Util.dip2px(getApplicationContext(), 334); // 174 + 4 * 40
                    int hShow = Util.dip2px(getApplicationContext(), 120);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
                    // If dip2px gives 360 px for hShow and 1002 px for hHide, a 300 px animation
                    // is hidden. A 1200 px animation stays visible and gets a bottom margin of
                    // 1200 - 1002 = 198 px.
                    if (animationViewH < hShow) {
                        animationView.setVisibility(View.INVISIBLE);
                    } else {
                        animationView.setVisibility(View.VISIBLE);
                    }
                    if (animationViewH > hHide) {
                        layoutParams.bottomMargin = animationViewH - hHide;
                        animationView.setLayoutParams(layoutParams);
                    }
                    // Only a negative view height triggers the resizing below; it is added to the
                    // top area's height, so the top area shrinks.
                    if (viewHeight < 0) {
                        if (bAgreeCN) {
                            final ScrollView layoutTop = (ScrollView) findViewById(R.id.top);
                            RelativeLayout.LayoutParams layoutRlParams = (RelativeLayout.LayoutParams) layoutTop.getLayoutParams();
                            layoutRlParams.height = mTopLastHeight + viewHeight;
                            layoutTop.setLayoutParams(layoutRlParams);
                        } else {
                            final ScrollView layoutTop = (ScrollView) findViewById(R.id.top);
                            layoutTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Remove the listener to avoid multiple calls
                                    layoutTop.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    int height = layoutTop.getMeasuredHeight();
                                    mTopLastHeight = height;
                                    RelativeLayout.LayoutParams layoutRlParams = (RelativeLayout.LayoutParams) layoutTop.getLayoutParams();
                                    // The 200 here is raw pixels, not converted through dip2px.
                                    // Below it, the top area is clamped at 200 and the license
                                    // scroll view takes the parent height less 200 and less 180
                                    // dp. For example, a 2000 px parent with 180 dp = 540 px gives
                                    // 2000 - 200 - 540 = 1260 px.
                                    if (height + viewHeight >= 200) {
                                        layoutRlParams.height = height + viewHeight;
                                        layoutTop.setLayoutParams(layoutRlParams);
                                    } else {
                                        layoutRlParams.height = 200;
                                        layoutTop.setLayoutParams(layoutRlParams);
                                        RelativeLayout layoutParent = (RelativeLayout) findViewById(R.id.parent);
                                        int parentH = layoutParent.getMeasuredHeight();
                                        ScrollView textLone = (ScrollView) findViewById(R.id.src_license);
                                        textLone.getMeasuredHeight();

                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textLone.getLayoutParams();
                                        layoutParams.height = parentH - 200 - Util.dip2px(getApplicationContext(), 180);
                                        textLone.setLayoutParams(layoutParams);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Never checks during a cdn_test launch; otherwise checks only once the license is accepted.
     */
    private boolean isCheckNewVersion() {
        PrefManager prefManager = new PrefManager(this);
        if (mIsLauncherForCNDTest) {
            return false;
        } else {
            if (prefManager.isLicenseAgreementAgreed()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Turns the license row into an update prompt: disagree becomes Cancel, agree becomes Update,
     * and hasNewVersion is set so their listeners switch roles. setTips then shows the update
     * notice. It runs from onPostExecute on the UI thread; a failed view lookup is logged and the
     * screen stays as it was.
     */
    private void makeUpdateAble(){
        try {
            CapsuleButton mDisagreeButton = (CapsuleButton) findViewById(R.id.btn_disagree);
            mDisagreeButton.setText(getString(R.string.cancel));
            CapsuleButton mAgreeButton = (CapsuleButton) findViewById(R.id.btn_agree);
            mAgreeButton.setText(getString(R.string.update));
            hasNewVersion = true;
            LinearLayout lNotAgree = (LinearLayout) findViewById(R.id.lay_not_agree);
            LinearLayout lAgree = (LinearLayout) findViewById(R.id.lay_agree);
            LinearLayout lLicInfo = (LinearLayout) findViewById(R.id.lay_lic_info);

            lLicInfo.setVisibility(View.VISIBLE);
            lAgree.setVisibility(View.GONE);
            lNotAgree.setVisibility(View.VISIBLE);
            setTips();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(LOGTAG, e.getMessage());
        }
    }

    /**
     * Colours and fills the notice line under the buttons; from API 31 the dynamic palette
     * replaces the fixed tip colours. An update offer shows a fixed message without the icon, and
     * CN shows the internet-use notice without the icon. Other devices get text whose license
     * phrase is a link opening LicenseAgreement, which receives appRole and launcher.
     */
    private void setTips() {
        boolean light = com.quanonix.adtres.Utilities.isLightTheme(getApplicationContext());
        TextView txtAgree = findViewById(R.id.txt_license);
        int noticeFontTextColor = light ? getColor(R.color.ligth_tip) : getColor(R.color.dark_tip);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            noticeFontTextColor = light ? this.getColor(R.color.commonres_palette_dynamic_neutral30) : this.getColor(R.color.commonres_palette_dynamic_neutral80);
        }
        txtAgree.setTextColor(noticeFontTextColor);

        ImageView img = findViewById(R.id.img_info);
        img.setImageTintList(ColorStateList.valueOf(noticeFontTextColor));
        if(hasNewVersion) {
            img.setVisibility(View.GONE);
            txtAgree.setText(R.string.latest_version_available);
        } else {
            if (com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext())) {
                img.setVisibility(View.GONE);
                String mTermContent = getString(R.string.cn_cta_internet_request_description);
                txtAgree.setText(String.format(mTermContent, getString(R.string.app_name_npc)));
            } else {
                String mTermContent = getString(R.string.dt_user_notice_on_homepage);
                String mTermLicense = getString(R.string.cn_cta_dialog_title);
                mTermContent = String.format(mTermContent, getString(R.string.app_name_npc),mTermLicense);
                CharSequence txtSpan = Utilities.getClickableSpan(getApplicationContext(), mTermContent, mTermLicense, true, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StartActivity.this, LicenseAgreement.class);
                        intent.putExtra("appRole", appRole);
                        intent.putExtra("launcher", launcher);
                        startActivity(intent);
                    }
                });
                txtAgree.setText(txtSpan);
                txtAgree.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Compares dot-separated numeric versions part by part and returns the first non-zero
     * difference; a positive result means verTag1 is newer. "2.10" against "2.9" gives 1, and
     * "1.3" against "1.5" gives -2. Only the common prefix is compared, so "1.2" against "1.2.1"
     * gives 0. A part that is not an integer, such as "2-beta", throws NumberFormatException,
     * which every caller here catches.
     */
    public static int compareVersion(String verTag1, String verTag2) {
        if (verTag1.equals(verTag2)) {
            return 0;
        }
        String[] version1Array = verTag1.split("\\.");
        String[] version2Array = verTag2.split("\\.");
        Logger.d(LOGTAG,"version1Array=="+version1Array.length) ;
        Logger.d(LOGTAG,"version2Array=="+version2Array.length) ;
        int idx = 0;
        int minLength = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        Logger.d(LOGTAG,"verTag2=2222="+version1Array[0]);
        while (idx < minLength
                && (diff = Integer.parseInt(version1Array[idx]) - Integer.parseInt(version2Array[idx])) == 0) {
            ++idx;
        }
        return diff;
    }

    /**
     * Asks whether to continue restoring earlier app data. Confirming opens TransmissionActivity
     * in restore_appdata mode with request 8, whose result matters only as RESULT_FIRST_USER.
     * Cancel, back and the negative button all continue with turnOnApp(true), while touching
     * outside does nothing. The dialog is kept in continueHintDlg so onDestroy can dismiss it.
     */
    private void showContinueHintDlg(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.continue_restore_hint)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        turnOnApp(true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        turnOnApp(true);
                    }
                })
                .setPositiveButton(R.string.real_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent tranIntent = new Intent(StartActivity.this, TransmissionActivity.class);
                        tranIntent.putExtra("launcher", "restore_appdata");
                        startActivityForResult(tranIntent, 8);
                    }
                });
        continueHintDlg = builder.create();
        com.quanonix.adtres.Utilities.tintDialog(continueHintDlg, getApplicationContext(), false);
        continueHintDlg.setCanceledOnTouchOutside(false);
        com.quanonix.adtres.Utilities.choosedecorateDialog(continueHintDlg,"oobe".equalsIgnoreCase(launcher) || "cnoobe".equalsIgnoreCase(launcher),com.quanonix.adtres.Utilities.isSKU_CN(getApplicationContext()));
    }


}
