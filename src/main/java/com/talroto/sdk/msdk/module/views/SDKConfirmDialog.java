/*
 * Two-button confirmation dialog. The message comes from the constructor; the button labels and
 * the listener come from setters called before show, because onCreate applies them once. Clicks
 * are forwarded to ConfirmListener. Neither button dismisses the dialog, so the listener must
 * close it.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 二次确认提示界面
 */
public class SDKConfirmDialog extends Dialog {   
	
	private TextView msg_tv;
	private Button cancel;
	private Button confirm;
	private Context context;
	private String text;
	private ConfirmListener listener;
	private String confirmTxt;
	private String cancelTxt;

    /**
     * This constructor leaves the message null, so the message view shows no text.
     */
    public SDKConfirmDialog(Context context) {   
        super(context);   
        this.context = context;
    }   
    
    public SDKConfirmDialog(Context context, int theme,String msg) {
	     super(context, theme);
	     this.context = context;
	     text = msg;
	}   
  
    @Override
    public void onCreate(Bundle savedInstanceState) {   
          super.onCreate(savedInstanceState);   
          this.setContentView(LayoutUtil.getIdByName( "sim_confirm_dialog", "layout",context)); 
          msg_tv=(TextView)findViewById(LayoutUtil.getIdByName( "message", "id",context));
          cancel=(Button) findViewById(LayoutUtil.getIdByName( "cancel", "id",context));
		  confirm=(Button)findViewById(LayoutUtil.getIdByName( "confirm", "id",context));
		  confirm.setText(confirmTxt);
		  cancel.setText(cancelTxt);
		  msg_tv.setText(text);
		  cancel.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {
				  if (listener!=null)
					  listener.onCancel();
			  }
		  });
		  confirm.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {
				  if (listener!=null)
					  listener.onConfirm();
			  }
		  });
		  // Touching outside the dialog does not close it.
		  this.setCanceledOnTouchOutside(false);
    
    }

	public void setConfirmText(String confirmText) {
		confirmTxt = confirmText;
	}

	public void setCancelText(String cancelText) {
		cancelTxt = cancelText;
	}

	/**
	 * A null listener is ignored, and the earlier listener is kept.
	 */
	public void setConfirmListenr(ConfirmListener listenr) {
		if (listenr!=null){
			listener = listenr;
		}
	}
    public interface ConfirmListener{
		public void onConfirm();
		public void onCancel();
	}
}
