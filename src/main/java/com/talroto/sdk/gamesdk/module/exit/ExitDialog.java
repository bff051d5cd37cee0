/*
 * Shows an exit-game dialog with an advertisement image and two buttons. The image path and the
 * click-through URL come from ExitManager.exitBean, which has to be filled before the dialog is
 * shown because onCreate reads it. The exit button dismisses the dialog, clears
 * FTGameSDKConstant.isLoginYQSDK and calls the ExitCallBack given at construction; the other
 * button only dismisses.
 */
package com.talroto.sdk.gamesdk.module.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.exit.ExitBean;
import com.talroto.sdk.msdk.utils.AsyncImageLoader;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

/**
 * 退出游戏页广告
 *
 */

public class ExitDialog extends Dialog
{

	private ExitBean mExitBean;
	private String mImgPath;
	private String mImgUrl;
	private AsyncImageLoader imageLoader;
	private String mBbsUrl;// 进入社区
	private Drawable mImg;//sdk传过来的图片
	private String mPackageName;
	private Context context;
	/** 退出广告页的背景框 */
	private RelativeLayout bg;

	private ExitCallBack mCallback;

	public interface ExitCallBack
	{ // 用于接收关闭游戏事件
		public void exit();
	};

	public ExitDialog(Context context, ExitCallBack mCallback)
	{
		this(context, LayoutUtil.getIdByName("sim_MyDialogStyle", "style",
				context),mCallback);
	}

	public ExitDialog(Context context, int defStyle, ExitCallBack mCallback)
	{
		super(context, defStyle);
		this.imageLoader = new AsyncImageLoader(context);
		this.context = context;
		this.mCallback = mCallback;
	}

	/**
	 * 页面布局
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// 加载布局文件
		View view = LayoutUtil.inflate(context, "sim_exit_dialog");
		// 加载元素
		ImageView exitResImg = (ImageView) view.findViewById(LayoutUtil
				.getIdByName("sim_img_exit_res", "id", context));
		TextView btnExitGame = (TextView) view.findViewById(LayoutUtil
				.getIdByName("sim_btn_exit_game", "id", context));
		TextView btnContinueGame = (TextView) view.findViewById(LayoutUtil
				.getIdByName("sim_btn_enter_bbs", "id", context));
		bg = (RelativeLayout) view.findViewById(LayoutUtil.getIdByName(
				"sim_exit_bg", "id", context));

		AppUtils.setTextViewColor(context, btnContinueGame);

		// Read at creation rather than construction, so the bean that ExitManager.showExitDialog
		// stores just before show() is the one used.
		mExitBean  = ExitManager.exitBean;

		mImgPath = mExitBean.getImgPath();// 获取图片地址
		mImgUrl = mExitBean.getImgUrl();// 需要跳转的地址
		if (exitResImg == null)
		{
			LogUtil.e("exitResImg");
		}
		// A drawable held in mImg is shown directly; otherwise the image path is loaded through
		// AsyncImageLoader.
		if (mImg != null && exitResImg!=null)
		{
			exitResImg.setImageDrawable(mImg);
		}
		else
		{
			Bitmap cacheImg = this.imageLoader.loadDrawable(mImgPath,
					exitResImg, new AsyncImageLoader.ImageCallback()
					{
						public void imageLoaded(Bitmap imageBitmap,
								ImageView imageView, String imageUrl)
						{
							imageView.setImageBitmap(imageBitmap);
						}
					});
			// A bitmap returned at once is set immediately; otherwise the callback sets the loaded
			// bitmap on the view it is handed.
			if (cacheImg != null)
			{
				exitResImg.setImageBitmap(cacheImg);
			}
		}
		exitResImg.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Clicking the image opens the stored URL with an ACTION_VIEW intent, letting the
				// system pick the app that handles it.
				if (!mImgUrl.equals(""))
				{
					Uri uri = Uri.parse(mImgUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}

			}
		});

		btnExitGame.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();

				// The login flag is cleared before the callback, so anything the callback triggers
				// sees the player as logged out.
				FTGameSDKConstant.isLoginYQSDK = false;

				mCallback.exit();
			}

		});
		// The button with id sim_btn_enter_bbs acts as continue: it closes the dialog without
		// calling the exit callback.
		btnContinueGame.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
				LogUtil.w("继续游戏" );

			}

		});

		// Wrap-content sizing lets the inflated layout decide the dialog's dimensions.
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
