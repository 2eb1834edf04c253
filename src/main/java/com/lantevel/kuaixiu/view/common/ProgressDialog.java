/*
 * A dialog that shows a loading hint and, in type 0, a bar image whose height is animated. The
 * type given at construction picks the layout in onCreate. One Runnable reposts itself every 100
 * ms from onCreate until dismiss removes it. setMessage keeps its text in mMessage, so text set
 * before the views exist still appears.
 */
package com.lantevel.kuaixiu.view.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevel.kuaixiu.R;

public class ProgressDialog extends Dialog
{
	private Context mContext;
	private int mLoadingViewHeight;
	private float mDensity;
	private ImageView mLoadingBar;
	TextView loadingHint;

	private Bitmap mLoadingWave; 
	private String mMessage;
	private int type=0;
	private Handler mHandle = new Handler();
	/**
	 * For any type other than 0, each tick only reschedules itself.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			switch (type) {
			case 0:
				update();
				break;
			default:
				break;
			}
			mHandle.postDelayed(this, 100);
		}
	}; 
	  
	/**
	 * This constructor and the next pass the field type, which is still 0 here, so they build the
	 * type 0 dialog.
	 */
	public ProgressDialog(Context context) {
		super(context);
        init(context,type);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        init(context,type);
    }
    public ProgressDialog(Context context, int theme,int type) {
        super(context, theme);
        init(context,type);
    }
    public ProgressDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener,int type) {
        super(context, cancelable, cancelListener);
        init(context,type);
    }
    /**
     * Only type 0 loads the wave bitmap. onCreate takes its height as the bar's restart height.
     */
    private void init(Context context,int type) {
         mContext = context;
         this.type=type;
         switch (type) {
		case 0:
			mLoadingWave = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.loading_wave);
			break;

		default:
			break;
		}
         
    }
    
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
    	super.setCanceledOnTouchOutside(cancel);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Type 1 shows only the hint text. Any other type sets no content view.
		switch (type) {
		case 0:
			  setContentView(R.layout.custom_progress);  
		         mLoadingBar = (ImageView) findViewById(R.id.iv_loading_bar);
		         loadingHint=(TextView) findViewById(R.id.tv_loading_hint);
		         loadingHint.setText(mMessage);
		         mLoadingViewHeight = mLoadingWave.getHeight();
		         mHandle.postDelayed(runnable, 100);
		         DisplayMetrics metric = this.mContext.getResources().getDisplayMetrics();  
		         mDensity  = metric.density;
			break;
		case 1:
			setContentView(R.layout.custom_progress_loadingbar);
			loadingHint=(TextView) findViewById(R.id.tv_loading_hint);
	         loadingHint.setText(mMessage);
	         mHandle.postDelayed(runnable, 100);
			break;
		default:
			break;
		}
	}
	public void setMessage(String message){
		this.mMessage = message;
		if(loadingHint != null){
			loadingHint.setText(mMessage);
		}
	}

	@Override
	public void dismiss() {
		// Stopping the loop first keeps update from touching the bar after the dialog is gone.
		mHandle.removeCallbacks(runnable);
		if (mLoadingWave != null)
        {
			mLoadingWave.recycle();
        }
		super.dismiss();
	}

	// Grows the loading bar by 2px per tick, restarting from the wave height once it passes 80dp
	private void update()
    {
        ViewGroup.LayoutParams layoutParam = mLoadingBar.getLayoutParams();
        int nTop = (int)(80 * mDensity);
        // A negative height covers the match_parent and wrap_content values. At density 2.0 the
        // limit is 160 px. Starting from a 20 px wave, the bar goes 22, 24 … 162, then resets to
        // 20 and grows to 22.
        if (layoutParam.height < 0 || layoutParam.height > nTop)
        {
        	layoutParam.height = mLoadingViewHeight;
        }
        layoutParam.height  += 2;

        mLoadingBar.setLayoutParams(layoutParam);
        mLoadingBar.invalidate();
    }

}
