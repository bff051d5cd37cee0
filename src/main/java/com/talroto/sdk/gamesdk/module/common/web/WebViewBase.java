/*
 * Sets up a WebView subclass with one fixed configuration shared by every constructor: scaling,
 * focus, JavaScript, no HTTP cache, DOM storage, and database and app-cache settings, several of
 * them invoked by name through ReflectionUtil. A focus listener resets the view's private
 * default-scale field each time focus arrives. Hardware drawing can be turned off per view:
 * setEnableHardwareAccelerated stores a flag that onDraw reads, and onDraw then switches the view
 * to a software layer before drawing. A static helper empties the app cache directory and deletes
 * two webview databases.
 */
package com.talroto.sdk.gamesdk.module.common.web;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talroto.sdk.msdk.utils.ReflectionUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

/**
 * webview的基类，给各个webview做统一设置
 *
 */
public class WebViewBase extends WebView
{
	public WebViewBase(Context context)
	{
		super(context);
		// Only the single-argument constructor tags the view with the WebView class object; the
		// constructors used for XML inflation skip this.
		this.setTag(WebView.class);
		init();
	}
	
	public WebViewBase(Context context, AttributeSet attrs)
    {
		super(context, attrs);
		init();
    }
    
    public WebViewBase(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
		init();
    }
    
    /**
     * 是否支持硬件加速
     */
    private boolean isUseGPU = true;
    
    // 初始化，需设置的webviewSetting
    private void init()
	{
		// A scale of 0 leaves the initial zoom to the WebView's own default.
		this.setInitialScale(0);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.requestFocusFromTouch();
		this.requestFocus();
		this.setFocusable(true);
		
		WebSettings settings = this.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setNeedInitialFocus(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		ReflectionUtil.invoke(settings, "setPluginsEnabled", new Object[]{true});
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setJavaScriptEnabled(true);
		// Pages always come from the network and ignore the HTTP cache; the app cache and DOM
		// storage set below are separate stores.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(true);
		ReflectionUtil.invoke(settings, "setDomStorageEnabled", new Object[]{true});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			ReflectionUtil.invoke(settings, "setNavDump", new Object[] { true });
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			ReflectionUtil.invoke(settings, "setPageCacheCapacity", new Object[] { 20 });
		}

		ReflectionUtil.invoke(settings,"setDatabaseEnabled",new Object[]{true});
		// Database files go into the app-private directory returned by getDir("database"),
		// resolved through the application context.
		ReflectionUtil.invoke(settings,"setDatabasePath",new Object[]{getDataBasePath()});
		// The L suffix makes the limit a long: 1024*1024*8 = 8,388,608 bytes, that is 8 MiB.
		ReflectionUtil.invoke(settings,"setAppCacheMaxSize",new Object[]{1024*1024*8L});
		ReflectionUtil.invoke(settings,"setAppCacheEnabled",new Object[]{true});
		ReflectionUtil.invoke(settings,"setAppCachePath",new Object[]{getAppCachePath()});
		this.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					// Each time the view gains focus, its private mDefaultScale field is forced to
					// 1 by reflection; any exception, such as the field not existing on this
					// platform, is swallowed so focus handling carries on unaffected.
					try
					{
						Class<?> webViewClass = WebView.class;
	                    Field defaultScaleField = webViewClass.getDeclaredField("mDefaultScale");
	                    defaultScaleField.setAccessible(true);
	                    defaultScaleField.setFloat(WebViewBase.this, 1f);
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // With hardware drawing turned off, the layer is switched before super.onDraw draws the
        // content.
        if (!isUseGPU)
        {
            disableGPU(canvas);
        }
        
        super.onDraw(canvas);
    }
    
    /**
     * 设置是否开启硬件加速，仅支持API 11以上
     * @param flag 是否开启
     */
	public void setEnableHardwareAccelerated(boolean flag)
	{
		// Stores the flag for the draw path to read on the next onDraw; turning it back on also drops
		// the software layer that the draw path set while it was off.
		if (isUseGPU != flag)
		{
			isUseGPU = flag;
			if (flag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getLayerType() == View.LAYER_TYPE_SOFTWARE)
			{
				setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}
	
	/**
	 * 清除cache
	 */
	public static void clearWebviewCache(Context context)
	{
		// numDays 0 makes the cutoff the current time, so every file, and every emptied directory,
		// last modified before now is removed, not just stale ones.
		clearCacheFolder(context.getCacheDir(), 0);
		System.out.println("cache = " + context.getCacheDir());

		// The two webview database files are removed by name through the context, apart from the
		// cache directory.
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}
	
	private void disableGPU(Canvas canvas)
    {
        // Only a hardware-accelerated canvas triggers the switch, and only on API 11 and later,
        // where layer types exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated())
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
	
    private String getAppCachePath()
    {
        // The app cache shares the application's general cache directory, the same one
        // clearWebviewCache empties.
        return getContext().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    
    private String getDataBasePath()
    {
        return getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    }
    
    /**
     * 删除当前文件夹下早于指定天数的文件
     */
    private static int clearCacheFolder(File dir, int numDays)
    {
        // Returns the count of deleted entries across the whole tree; a null or non-directory
        // argument, or a listing that comes back null, yields 0 for this level.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory())
        {
            try
            {
                File[] children = dir.listFiles();
                if(children != null) {
                    if (children.length != 0 ) {
                        long expireDate = new Date().getTime();
                        for (File child : children)
                        {
                            if (child.isDirectory())
                            {
                                deletedFiles += clearCacheFolder(child, numDays);
                            }
                            // Recursion runs first, so a directory's children are deleted before
                            // the directory itself is tried; File.delete fails on a directory that
                            // still has entries, and that failure is not counted. Cutoff example:
                            // numDays 2 gives now minus 172,800,000 ms, so only entries last
                            // modified before that are removed.
                            if (child.lastModified() < expireDate - (numDays * DateUtils.DAY_IN_MILLIS))
                            {
                                if (child.delete())
                                {
                                    deletedFiles++;
                                }
                            }
                        }
                    }
                } else {
                    return deletedFiles;
                }
            }
            catch (Exception e)
            {
                // An exception stops the scan of this level but keeps the count gathered so far.
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
}
