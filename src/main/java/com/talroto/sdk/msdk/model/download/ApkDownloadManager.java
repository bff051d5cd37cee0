/*
 * Downloads an APK by URL into the public Downloads folder of external storage using the system
 * DownloadManager, which is enqueued on a worker thread. If starting the download throws, it opens
 * the URL in an ACTION_VIEW activity instead. The constructor registers a completion receiver on
 * the application context, which stays registered until unregisterDownloadReceiver is called. Each
 * enqueued task is recorded in two synchronized maps, id to bean and file name to id. The receiver
 * uses the first to ignore tasks it did not start, and queryDownloadProgress uses the second to
 * find a task by name. Outcomes go to one optional ApkDownloadListener.
 */
package com.talroto.sdk.msdk.model.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talroto.sdk.msdk.utils.LogUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The maps are per instance, so each instance only sees the tasks it enqueued itself.
 */
public class ApkDownloadManager
{
    private static final String TAG = "ApkDownloadManager";
    private Context mContext;
    /**
     * This listener may be null. Every callback then only logs a warning.
     */
    private ApkDownloadListener mDownloadListener;
    //下载任务id对应的文件信息
    private Map<Long, DownloadFileBean> mDownloadFileMap = Collections.synchronizedMap(new HashMap<Long, DownloadFileBean>());
    /**
     * This map is written only together with mDownloadFileMap, after a successful enqueue. A
     * second download with the same file name replaces the stored id, so progress queries follow
     * the newest task.
     */
    private Map<String, Long> mDownloadFileNameToIdMap = Collections.synchronizedMap(new HashMap<String, Long>());

    public interface ApkDownloadListener {
        int ERROR_FILE_EXIST = 0;               //要下载的文件已经存在
        int ERROR_SD_CARD_NO_EXIST = 1;    //SD卡不存在
        int ERROR_URL_UNAVAILABLE = 2;      //要下载的URL不可用

        /**
         * The fileName argument depends on the error. It is the full save path for
         * ERROR_FILE_EXIST, the bare APK name for ERROR_SD_CARD_NO_EXIST, and "" for
         * ERROR_URL_UNAVAILABLE.
         */
        void onDownloadFailure(int code, String fileName, String msg);
        void onDownloadComplete(DownloadFileBean downloadFileBean);
    }

    public void setDownloadListener(ApkDownloadListener downloadListener)
    {
        mDownloadListener = downloadListener;
    }

    public ApkDownloadManager(Context context)
    {
        // The application context is kept so the receiver does not outlive an activity. Starting
        // activities from a non-activity context is why every Intent here adds
        // FLAG_ACTIVITY_NEW_TASK.
        mContext = context.getApplicationContext();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Every instance registers its own receiver, so each instance needs exactly one
        // unregisterDownloadReceiver call. Android throws IllegalArgumentException when a receiver
        // that is not registered is unregistered.
        mContext.registerReceiver(mDownloadCompleteReceiver,  intentFilter);
    }

    /**
     * Call it when activity destroyed.
     */
    public void unregisterDownloadReceiver()
    {
        mContext.unregisterReceiver(mDownloadCompleteReceiver);
    }

    /**
     * 得到使用URL的默认文件名
     */
    public static String getApkNameFormUrl(String apkUrl)
    {
        //从下载的URL中得到apk 文件名称。包含扩展名.apk
        int extentPos = apkUrl.lastIndexOf(".apk");
        String fileName = null;
        // With no ".apk" in the URL, the name is the current milliseconds plus ".apk". Repeat
        // calls almost always give a new name, so the file-exists check in download rarely matches
        // such URLs.
        if (extentPos == -1){
            //说明当前下载的非常规的apk文件
            fileName = System.currentTimeMillis() + ".apk";
        }else {
            // Adding 4, the length of ".apk", keeps the extension in shortUrl.
            String shortUrl = apkUrl.substring(0, extentPos + 4);
            // If there is no "/", lastIndexOf gives -1 and +1 makes it 0, so the whole shortUrl
            // becomes the name.
            fileName = shortUrl.substring(shortUrl.lastIndexOf("/") + 1,
                    shortUrl.length());
        }
        return fileName;
    }

    /**
     * 下载APK
     */
    public void download(String URL)
    {
        // Null and empty URLs are rejected before name parsing, and the listener gets
        // ERROR_URL_UNAVAILABLE.
        if(URL == null || "".equals(URL)){
            onDownloadFailure(ApkDownloadListener.ERROR_URL_UNAVAILABLE, "", "下载的URL为空！");
            return;
        }
        String apkName = getApkNameFormUrl(URL);
        if(null != getSDPath())
        {
            // This is the same Downloads folder and file name that LevelNineDown gives
            // DownloadManager, so the existence check looks where a finished download would be.
            // getSDPath drops its trailing slash, hence the "/" added here.
            String savePath = getSDPath() + "/" + apkName;
            DownloadFileBean fileBean = new DownloadFileBean();
            fileBean.setFileName(apkName);
            fileBean.setDownloadUrl(URL);
            fileBean.setFileLocalPath(savePath);
            File file = new File(savePath);
            // An existing file is reported as ERROR_FILE_EXIST first, and then the install is
            // still launched. The listener sees a failure even though installation proceeds.
            if(file.exists())
            {
                onDownloadFailure(ApkDownloadListener.ERROR_FILE_EXIST, savePath, "文件已下载！无需重复下载！");
                installApk(mContext, file);
                return;
            }
            startDownload(fileBean);
        }
        else
        {
            onDownloadFailure(ApkDownloadListener.ERROR_SD_CARD_NO_EXIST, apkName, "下载失败，请插入SD卡！");
        }
    }

    /**
     * @return SD卡下的下载目录，SD卡不可用时返回null
     */
    public static String getSDPath()
    {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
            try
            {
                // The mkdirs result is ignored, so the path is returned even if the folder could
                // not be made.
                if (!sdDir.exists())
                {
                    sdDir.mkdirs();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return sdDir.getAbsolutePath();
        }
        return null;
    }

    private void startDownload(DownloadFileBean fileBean)
    {
        // GINGERBREAD is API 9, the level LevelNineDown relies on. Only the synchronous part of
        // down (the Toast) can throw into this catch, because enqueue errors happen on its worker
        // thread and are handled there. The ACTION_VIEW fallback calls no listener method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            try {
                new LevelNineDown().down(fileBean);
            } catch (Exception e) {
                e.printStackTrace();
                Uri uri = Uri.parse(fileBean.getDownloadUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
        else
        {
            Uri uri = Uri.parse(fileBean.getDownloadUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * BroadcastReceiver to get download complete info.
     */
    private BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can carry ids this instance did not enqueue, including those started
            // by another instance. These are dropped by the map check. A missing extra reads as 0,
            // which is never stored.
            DownloadManager dManger = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            Long downCompleteId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (mDownloadFileMap.get(downCompleteId) == null) {
                LogUtil.w("This ApkDownloadManager instance has no exist the download task：" + downCompleteId);
                return;
            }
            downloadQuery.setFilterById(downCompleteId);
            Cursor cursor = dManger.query(downloadQuery);
            // Completion is reported only when the row exists and has a local filename. The id is
            // left in both maps afterwards.
            if (cursor.moveToFirst()) {
                String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                if (filePath != null) {
                    LogUtil.w("下载完成，收到广播，filePath：" + filePath);
                    onDownloadComplete(mDownloadFileMap.get(downCompleteId));
                }
            }
            cursor.close();
        }
    };

    private void onDownloadComplete(DownloadFileBean downloadFile)
    {
        if(mDownloadListener != null)
        {
            mDownloadListener.onDownloadComplete(downloadFile);
        }
        else
        {
            LogUtil.w("ApkDownloadListener is null!");
        }
    }

    private void onDownloadFailure(int errCode, String fileName, String errMsg)
    {
        if(mDownloadListener != null)
        {
            mDownloadListener.onDownloadFailure(errCode, fileName, errMsg);
        }
        else
        {
            LogUtil.w("ApkDownloadListener is null!");
        }
    }

    /**
     * 查询下载进度
     * @param apkName
     * @param downloadProgressListener
     */
    public void queryDownloadProgress(String apkName, DownloadProgressListener downloadProgressListener)
    {
        // An unknown name returns silently without calling the progress listener.
        if(null == mDownloadFileNameToIdMap.get(apkName))
        {
            return;
        }

        Long id = mDownloadFileNameToIdMap.get(apkName);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        DownloadManager mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = mDownloadManager.query(query);
        if(cursor != null && cursor.moveToFirst()){
            int localFileIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            // uri为下载文件在服务器上的uri
            int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);

            String localFilePath = cursor.getString(localFileIndex);
            String downloadURI = cursor.getString(uriIndex);

            int totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            // Both counts are read with getInt, so only sizes up to Integer.MAX_VALUE bytes come
            // through intact. DownloadManager reports the total as -1 until it is known.
            int totalSize = cursor.getInt(totalSizeIndex);
            int downloadedSoFar = cursor.getInt(downloadedIndex);

            LogUtil.w("from "+downloadURI+" 下载到本地 "+localFilePath+" 文件总大小:"+totalSize+" 已经下载:"+downloadedSoFar);
            // The cursor is closed before the callback, so the listener never runs while it is
            // open.
            cursor.close();
            // The arguments are bytes downloaded, then total bytes. For example, (3000000,
            // 12000000) means 25 percent. A caller computing a percentage must handle a total of
            // -1 or 0.
            downloadProgressListener.onDownloadProgress(downloadedSoFar, totalSize);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    public interface DownloadProgressListener{
        void onDownloadProgress(int progress, int totalSize);
    }


    /**
     * Level 9及其以上使用DownloadManager下载
     */
    class LevelNineDown
    {
        /**
         * This field is set when LevelNineDown is constructed and uses the outer mContext.
         */
        DownloadManager downloadManager = (DownloadManager) mContext
                .getSystemService(Context.DOWNLOAD_SERVICE);

        private void down(final DownloadFileBean fileBean) throws Exception
        {
            // Toast runs on the calling thread, which needs a Looper. If it throws, startDownload
            // catches it and falls back to ACTION_VIEW.
            Toast.makeText(mContext, "开始下载！", Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                public void run() {
                    String url = fileBean.getDownloadUrl();
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // Wi-Fi or mobile data is allowed, but roaming is not.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // The MIME type comes from the URL's extension and may be null when
                    // MimeTypeMap does not know it.
                    String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(url));
                    request.setMimeType(mimeString);
                    request.setShowRunningNotification(true);
                    request.setVisibleInDownloadsUi(true);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileBean.getFileName());
                    LogUtil.w("start download fileName:" + fileBean.getFileName());
                    request.setTitle(fileBean.getFileName());
                    // The id stays 0 if enqueue throws. The maps are written only after a
                    // successful enqueue, so failed tasks are never tracked.
                    long id = 0;
                    try {
                        id = downloadManager.enqueue(request);
                        LogUtil.w(fileBean.getFileName() + "对应创建的下载任务id为：" + id);
                        mDownloadFileMap.put(id, fileBean);
                        mDownloadFileNameToIdMap.put(fileBean.getFileName(), id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("-----enqueue Exception----");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }).start();
        }
    }

    /**
     * The file is passed as the URI from ApkFileProvider.getUri. FLAG_GRANT_READ_URI_PERMISSION
     * lets the installer read that URI, and the MIME type marks it as an Android package.
     */
    public static void installApk(Context context, File file) {
        Intent installApkIntent = new Intent();
        installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installApkIntent.setAction(Intent.ACTION_VIEW);
        installApkIntent.setDataAndType(ApkFileProvider.getUri(context, file),"application/vnd.android.package-archive");
        context.startActivity(installApkIntent);
    }
}
