/*
 * Collects utility routines: asset properties loading, orientation checks, MD5 hashing, escape
 * decoding, dotted version comparison, download file naming, screenshot saving and the APK install
 * prompt. The instance methods share the Context given to the constructor. encodeSpecial and
 * decodeSpecial derive their key through getSecretKey, which hashes values from SDKDataConfig
 * together with the app key unpacked by ZipString. checkAndInstall shows a confirm dialog and
 * calls installApk only on confirm. getReportDataFlag scans the running APK's entries and keeps
 * its result in the static ziptxt as well as returning it.
 */
package com.talroto.sdk.msdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.talroto.sdk.msdk.model.download.ApkFileProvider;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.module.easypermissions.EasyPermissions;
import com.talroto.sdk.msdk.module.views.SDKConfirmDialog;
import com.talroto.sdk.msdk.utils.app.DeviceUtils;
import com.talroto.sdk.msdk.utils.app.GameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKUtils {
    /**
     * Static and shared by all callers. Every getReportDataFlag call first resets it to null and
     * then leaves its result here.
     */
    public static String ziptxt; //打包压缩替换的值

    public SDKUtils(Context context) {
        mContext = context;
    }

    /**
     * Supplies the key and device-ID lookups for the instance methods. It is set only by the
     * constructor.
     */
    private Context mContext;

    /**
     * 读取properties文件配置参数
     */
    public static Properties readProperties(Context context, String type_file) {

        // Returns null, not an empty Properties, when opening or reading the asset throws
        // IOException, so callers must check for null. Try-with-resources closes the stream either
        // way.
        Properties props = null;
        try (InputStream inputStream = context.getResources().getAssets().open(type_file)) {
            props = new Properties();
            props.load(inputStream);
        } catch (IOException e) {

            props = null;
        }
        return props;
    }

    /**
     * 判断是否竖屏
     *
     * @return true为竖屏
     */
    public static boolean isScreenOrientationPortrait(Context context) {
        // Returns false for landscape and for an undefined orientation alike.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * @param secret
     * @return 加密后的字符串
     */
    public String encodeSpecial(String secret) {
        // The key is recomputed from SDKDataConfig on every call rather than cached.
        return encodeSpecial(secret, SDKUtils.getSecretKey(mContext));
    }

    public String decodeSpecial(String encry) {
        return decodeSpecial(encry, SDKUtils.getSecretKey(mContext));
    }


    public String encodeSpecial(String secret, String key) {
        // Rewrites the encoder output so it carries no '=', '/' or '+': '=' is dropped, '/'
        // becomes '_' and '+' becomes '-'.
        return ZipUtil.Encode(secret, key)
                .replaceAll("=", "")
                .replaceAll("/", "_")
                .replaceAll("\\+", "-");


    }

    public String decodeSpecial(String encry, String key) {



        // Maps '_' back to '/' and '-' back to '+' before decoding. The escaped replacement string
        // produces a plain '+'.
        return ZipUtil.Decode(encry.replaceAll("_", "/")
                .replaceAll("-", "\\+"), key);


    }


    public String encodeCommon(String secret, String key) {
        // Does no character rewriting, so text from encodeCommon should be decoded with
        // decodeCommon rather than decodeSpecial.
        return ZipUtil.Encode(secret, key);


    }

    public String decodeCommon(String encry, String key) {



        return ZipUtil.Decode(encry, key);


    }







    /**
     * @return 获取设备id
     */


    public String getDev() {

        // Reads the stored device ID first. Only when it is null or empty is one generated through
        // DeviceUtils and saved, so later calls return the same value.
        String deviceId = SDKDataConfig.getDeviceID(mContext);

        if (TextUtils.isEmpty(deviceId)) {
            DeviceUtils deviceUtils = new DeviceUtils(mContext);
            deviceId = deviceUtils.getKeyId();
            SDKDataConfig.putDeviceID(mContext, deviceId);
        }

        return deviceId;
    }


    /**
     * md5 加密
     *
     * @param string
     * @return
     */
    public static String Md5(final String string) {
        // Turn password into hex using MD5.
        final byte[] pass;
        try {


            // A null string throws NullPointerException here. Both checked exceptions are rethrown
            // unchecked because every Java platform must support MD5 and UTF-8.
            pass = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        final StringBuilder hex = new StringBuilder(pass.length * 2);
        for (final byte b : pass) {
            // Masking gives 0 to 255 instead of a negative int for bytes above 0x7F. Values below
            // 16 get a leading zero so each byte is exactly two hex digits, e.g. 0x0A becomes
            // "0a", giving 32 lowercase characters in all.
            final int value = b & 0xFF;

            if (value < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(value));


        }

        return hex.toString();
    }


    /**
     * unicode 编码 转 字符串
     * \uD83E\uDD20 \uD83E\uDD21 \uD83E\uDD22\uD83E\uDD23\uD83E\uDD24
     *
     * @param str
     * @return
     */
    public static String encoding2Str(String str) {
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

    public static String getSecretKey(Context context) {
        // The key source is the CCHID, the AppID and the app key unpacked by
        // ZipString.zipString2Json, concatenated in that order. Its MD5 hex is the key for
        // encodeSpecial and decodeSpecial, so changing the order or any part changes every key.
        String keySource = SDKDataConfig.getCCHID(context) +
                SDKDataConfig.getAppID(context) + ZipString.zipString2Json
                (SDKDataConfig.getAppKey(context));
        return Md5(keySource).toLowerCase();
    }

    public static String mapToJson(HashMap<String, String> map) {
        return GameUtils.mapToJson(map);
    }


    /**
     * 截屏保存图片
     */
    public static void saveImageToGallery(Context context, Bitmap bt) {

        // Without write permission the method only logs a warning and returns, with no file and no
        // toast.
        boolean hasPermission = EasyPermissions.hasPermissions(context, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            LogUtil.w("getAccountsFromFile hasWRITE_EXTERNAL_STORAGE:false");
            return;
        }
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Names the file by the current time in milliseconds, so two calls in the same millisecond
        // write to the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG loss lowest. Any IO error returns before the media scan
            // broadcast and the toast, so the user gets no notice.
            bt.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));
        // This toast is reached only after a successful write, and it names the saved file path.
        ToastUtils.showToast(context, "账号密码已经截图保存在" + file.getPath() + "中");

    }


    /**
     * Version1是传入的版本号，Version2是比较的版本号
     * 比较版本号的规则是：
     * 1.各版本号进行比较时，先比较主版本号，如果主版本号不同，那么较大主版本号的那个版本较新，比较完成
     * 2.如果主版本号相同，那么在比较此版本的此版本号，如果此修订号不同，那么较大修订号的修订版本较新，比较完毕
     * 3.如果主修订号相同，那么比较编译版本号，如果编译版本号不同，那么较大编译版本号的版本较新，比较完毕
     * 4.如果编译版本号相同，则两个版本完全相同。
     * 5.Version1 > Version2 返回 1
     * 6.Version1 = Version2 返回 0
     * 7.Version1 < Version2 返回  -1
     * 8.如果字符串为空返回 0
     */
    public static int VersionComparison(String Version1, String Version2) {
        // Null or empty input counts as equal. Dotted segments are compared numerically: "1.2.10"
        // against "1.2.9" reads 1 and 1, then 2 and 2, then 10 > 9, and returns 1. A non-numeric
        // or empty segment makes getValue throw NumberFormatException.
        if (Version1 == null || Version1.length() == 0 || Version2 == null || Version2.length() == 0)
            return 0;
        int index1 = 0;
        int index2 = 0;
        while (index1 < Version1.length() && index2 < Version2.length()) {
            int[] num1 = getValue(Version1, index1);
            int[] num2 = getValue(Version2, index2);
            if (num1[0] < num2[0]) {
                return -1;
            } else if (num1[0] > num2[0]) {
                return 1;
            } else {
                index1 = num1[1] + 1;
                index2 = num2[1] + 1;
            }
        }
        // When all shared segments match, the side with text left over is newer. "1.0" against "1"
        // ends with index1 at 2 of length 3 and index2 past the end, so it returns 1.
        if (index1 >= Version1.length() && index2 >= Version2.length()) {
            return 0;
        }
        if (index1 < Version1.length()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the number from index up to the next '.' or the end, plus the index where it
     * stopped. The caller adds one to step over the dot, so "12.3" at 0 gives {12, 2}.
     */
    public static int[] getValue(String version, int index) {
        int[] value_pointindex = new int[2];
        StringBuilder sb = new StringBuilder();
        while (index < version.length() && version.charAt(index) != '.') {
            sb.append(version.charAt(index));
            index++;
        }
        value_pointindex[0] = Integer.parseInt(sb.toString());
        value_pointindex[1] = index;
        return value_pointindex;
    }

    /**
     * Returns the external "download" directory path ending in a separator, or null when external
     * storage isn't mounted. Directory creation errors are only printed, and the path is returned
     * anyway.
     */
    public static String getSDPath(Context context) {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator + "download");
            try{
                if (!sdDir.exists() || sdDir.isDirectory()) {
                    sdDir.mkdirs();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else
            return null;

        return sdDir.getAbsolutePath() + File.separator;
    }
    public static String getFileNameOfUrl(Context context, String url, String version_name) {
        if(url==null||"".equals(url))return null;
        // Takes the text after the last '/', or the whole URL when there is none. A name already
        // containing ".apk" anywhere is kept as is. A URL ending in '/' yields an empty name,
        // which falls back to AppID_CCHID_MDID.apk. The version is then prefixed, so ".../game"
        // with "1.2" becomes "1.2_game.apk".
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if(!"".equals(fileName)&&fileName!=null){
            if(!fileName.contains(".apk"))fileName+=".apk";
        }else{
            fileName=SDKDataConfig.getAppID(context) + "_"
                    + SDKDataConfig.getCCHID(context) + "_"
                    + SDKDataConfig.getMDID(context) + ".apk";
        }
        fileName=version_name+"_"+fileName;
        LogUtil.w("下载的文件名："+fileName);
        return fileName;
    }


    /**
     * 安装新版本apk
     *
     * @param newAppFile
     */
    public static void checkAndInstall(final boolean isForce, final Context context, final File newAppFile) {
        // A null file and a path not ending in ".apk" each end with an error toast and no dialog.
        if (newAppFile  != null ) {
            if(newAppFile.getAbsolutePath().endsWith(".apk")){
                // The dialog style is looked up by resource name in the host app's package.
                int id_style = LayoutUtil.getIdByName("sim_Mdialog", "style", context.getPackageName(),
                        context);
                final SDKConfirmDialog confirmDialog = new SDKConfirmDialog(context, id_style,
                        "更新已完成,是否安装？");
                confirmDialog.setConfirmText("安装");
                confirmDialog.setCancelText("取消");
                confirmDialog.setConfirmListenr(new SDKConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        installApk(context, newAppFile);
                    }

                    @Override
                    public void onCancel() {
                        // On a forced update, cancelling only shows a toast and leaves the dialog
                        // up, so installing is the only way forward.
                        if(isForce){
                            ToastUtils.showToast(context,"此次更新为强制更新。\n"
                                    +"为了给您更好的游戏体验，更新后才能进入游戏。");
                        }else{
                            confirmDialog.dismiss();
                        }
                    }
                });
                if (isForce) {
                    // Forced updates also block dismissal with the back key.
                    confirmDialog.setCancelable(false);
                }
                confirmDialog.show();
            }else{
                ToastUtils.showToast(context,"安装失败：文件格式不对。");
            }
        } else {
            ToastUtils.showToast(context,"安装失败：安装文件为空，请重新下载");
        }
    }





    /**
     * 安装文件
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent();
        // NEW_TASK is needed because context may not be an Activity. The read grant lets the
        // installer open the content URI from ApkFileProvider.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(ApkFileProvider.getUri(context, file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 可以获取需要被压缩替换的值
     *
     * @param key
     * @param defaultKey
     * @return
     */
    public static String getReportDataFlag(Context context, String key, String defaultKey) {
        // Scans the running app's own APK for the first entry whose name contains key, and strips
        // every occurrence of key from that name. For example, key "ch_" with entry
        // "META-INF/ch_abc" gives "META-INF/abc". A missing entry, an empty result or an IO error
        // falls back to defaultKey.
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zf = null;
        // Reset first so a value from an earlier call never survives a failed scan.
        ziptxt = null;
        try {
            zf = new ZipFile(sourceDir);
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.contains(key)) {
                    ziptxt = entryName.replace(key, "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (ziptxt == null || ziptxt.length() <= 0) {
            ziptxt = defaultKey;
        }

        return ziptxt;

    }

}
