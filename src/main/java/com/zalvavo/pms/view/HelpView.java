/*
 * Wraps a page layout in a RelativeLayout and floats a 40dp help button over its bottom-right
 * corner. Every constructor ends in initContent, which inflates R.layout.sliding, adds the page
 * layout when one is given and attaches the button; the context is cast to Activity there, so it
 * must be one. Tapping the button, or dragging it less than 5 pixels, starts HelperActivity with
 * extras id ("ph" plus classname) and name (helpwho). Dragging moves the button within screen
 * bounds worked out in initContent.
 */
package com.zalvavo.pms.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvavo.pms.R;
import com.zalvavo.pms.activity.Celiang.HelperActivity;

/**
 * 公共界面
 * 
 */
public class HelpView extends RelativeLayout {
	Context context;
	RelativeLayout layout;
	ImageView help;
	/**
	 * Layout params of the help button; the drag handler moves the button without changing them.
	 */
	RelativeLayout.LayoutParams btnback_layout;
	int width;
	int height;
	/**
	 * Read by initContent, so the five-argument constructor must set it before calling initContent
	 * or fragment sizing would not apply.
	 */
	boolean isfragment=false;
	private String classname;
	private String helpwho;
	private int layoutid;

	public HelpView(Context context,int layoutid,String classname,String helpwho) {
		super(context);
		this.layoutid = layoutid;
		this.classname = "ph"+classname;
		this.helpwho=helpwho;
		this.context = context;
		initContent();
	}

	public HelpView(Context context, int layoutid, String classname, String helpwho, boolean isfragment) {
		super(context);
		this.layoutid = layoutid;
		this.classname = "ph"+classname;
		this.helpwho=helpwho;
		this.context = context;
		this.isfragment = isfragment;
		initContent();
	}

	/**
	 * The XML constructors leave layoutid 0, so no page layout is added, and classname and helpwho
	 * null, so the help intent carries null extras.
	 */
	public HelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initContent();
	}

	public HelpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initContent();
	}
	
	public void initContent(){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
		.getMetrics(dm);
		width = dm.widthPixels;
		// Lower drag limit is the screen height less 75dp in fragment mode, else less 25dp; e.g.
		// density 2 on a 1920-pixel screen gives 1770 or 1870.
		if(isfragment){
		  height = dm.heightPixels - HelpView.dip2px(context, 75f);
		}else{
			height = dm.heightPixels - HelpView.dip2px(context, 25f);
		}
		addView(LayoutInflater.from(getContext()).inflate(
				R.layout.sliding, null, false));
		// R.layout.sliding must contain R.id.layouthelp; the page layout (none when inflated from
		// XML) and the help button are added into it.
		layout=(RelativeLayout)findViewById(R.id.layouthelp);
		if(layoutid!=0){
		layout.addView(
				LayoutInflater.from(getContext()).inflate(layoutid, null, false));
		}
		help = new ImageView(context);
		help.setBackgroundResource(R.drawable.xiaozhushouhui);
		btnback_layout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnback_layout.width = HelpView.dip2px(context,40f);
		btnback_layout.height = HelpView.dip2px(context, 40f);
		btnback_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnback_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnback_layout.rightMargin = HelpView.dip2px(context, 10f);
		// Fragment mode sets the button's bottom margin to 70dp instead of 50dp.
		if(isfragment){
			btnback_layout.bottomMargin = HelpView.dip2px(context, 70f);
		}else{
		btnback_layout.bottomMargin = HelpView.dip2px(context, 50f);
		}
		help.setOnClickListener(new OnClickListener() {
          @Override
      public void onClick(View v) {
      	Intent i = new Intent();
		i.setClass(context, HelperActivity.class);
	    i.putExtra("id", classname);
	    i.putExtra("name", helpwho);
		context.startActivity(i);}
		});
		// Consumes touches (returns true) so the button can be dragged; a release close to the
		// press point then fires the click listener by hand through callOnClick.
		help.setOnTouchListener(new OnTouchListener() {
			int lastX, lastY;
			int ssx=0,ssy=0;

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int ea = event.getAction();
				Log.i("TAG","Touch:" + ea);
				switch (ea) {
				case MotionEvent.ACTION_MOVE:
					// lastX and lastY are reset after each move, so dx and dy are per-event steps,
					// while ssx and ssy keep the press point for the total movement checked on
					// release.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					int v_l = v.getLeft() + dx;
					int v_b = v.getBottom() + dy;
					int v_r = v.getRight() + dx;
					int v_t = v.getTop() + dy;
					// 下面判断移动是否超出屏幕
					if (v_l < 0) {
						v_l = 0;
						v_r = v_l + v.getWidth();
					}
					if (v_t < 0) {
						v_t = 0;
						v_b = v_t + v.getHeight();
					}
					// Clamps to the right edge; e.g. width 1080, an 80-pixel button and v_r 1100
					// give v_r 1080 and v_l 1000.
					if (v_r > width) {
						v_r = width;
						v_l = v_r - v.getWidth();
					}
					if (v_b > height) {
						v_b = height;
						v_t = v_b - v.getHeight();
					}
					// Positions the button directly with layout(); btnback_layout is untouched, so
					// a later layout pass of the parent puts it back by its bottom-right rules.
					v.layout(v_l, v_t, v_r, v_b);

					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					v.postInvalidate();
					break;
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					
					lastY = (int) event.getRawY();
					ssx = lastX;
					ssy = lastY;
					break;
				case MotionEvent.ACTION_UP:
					int mydx = (int) event.getRawX() - ssx;
					int mydy = (int) event.getRawY() - ssy;
					Log.e("lidong",mydx+"-------------------"+mydy);
					ssx = 0;
					ssy = 0;
					// 几乎没有移动时视为点击
					if (Math.abs(mydx) < 5
							&& Math.abs(mydy) < 5) {
						
						// Reached only when movement was under 5 pixels on both axes; returning
						// false here skips the final return true.
						v.callOnClick();

						return false;
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		layout.addView(help, btnback_layout);
	}
	/**
	 * Rounds to nearest by adding 0.5 before truncating; e.g. 25dp at density 1.5 gives 37.5 + 0.5
	 * = 38 pixels.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Inverse of dip2px with the same rounding; e.g. 75 pixels at density 1.5 gives 50.5,
	 * truncated to 50.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
