package com.talroto.sdk.msdk.model.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.talroto.sdk.msdk.utils.SDKUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 以content URI把下载目录里的APK只读地交给安装器
 */
public class ApkFileProvider extends ContentProvider
{
    public static Uri getUri(Context context, File file)
    {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apkprovider")
                .path(file.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        return "application/vnd.android.package-archive";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        try {
            // Canonicalizing resolves ".." and symlinks before the directory check, so a URI path
            // cannot step outside the allowed folders.
            String path = new File(uri.getPath()).getCanonicalPath();
            // Only files under the APK download folder or the SDK folder are served, and always
            // read-only whatever mode is asked for.
            if (isInside(path, ApkDownloadManager.getSDPath()) || isInside(path, SDKUtils.getSDPath(getContext()))) {
                return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } catch (IOException e) {
            // I/O errors are rethrown as FileNotFoundException, the only checked exception
            // openFile may throw.
            throw new FileNotFoundException(e.getMessage());
        }
        throw new FileNotFoundException(uri.toString());
    }

    private static boolean isInside(String path, String dir) throws IOException
    {
        // The added separator stops a sibling such as /sdk2 from matching /sdk. A null dir never
        // matches, and the folder itself is not counted as inside it.
        return dir != null && path.startsWith(new File(dir).getCanonicalPath() + File.separator);
    }

    /**
     * Query, insert, delete and update do nothing; this provider only serves files.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
