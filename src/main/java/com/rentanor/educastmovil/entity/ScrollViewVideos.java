/*
 * A ScrollView that reports each scroll change to a listener and detects when scrolling has
 * stopped by polling. Calling startScrollerTask records the vertical offset and checks it again
 * newCheck milliseconds later. If the offset moved, it records the new value and polls again; once
 * two checks match, the stop listener fires.
 */
package com.rentanor.educastmovil.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewVideos extends ScrollView {

	/**
	 * Polling interval in milliseconds, passed to postDelayed.
	 */
	public int newCheck = 1000;

	public interface OnScrollStoppedListener{
		void onScrollStopped();
	}

	private OnScrollStoppedListener onScrollStoppedListener;

	public interface OnScrollViewListener {
		void onScrollChanged(ScrollViewVideos v, int l, int t, int oldl, int oldt);
	}

	private OnScrollViewListener mOnScrollViewListener;

	public ScrollViewVideos(Context context) {
		super(context);
		// Every constructor builds scrollerTask, so startScrollerTask always has a task to post.
		iniciarHilo();
	}

	public ScrollViewVideos(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniciarHilo();
	}

	public ScrollViewVideos(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciarHilo();
	}

	public void setOnScrollViewListener(OnScrollViewListener l) {
		mOnScrollViewListener = l;
	}

	public OnScrollViewListener getOnScrollViewListener(){
		return mOnScrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A scroll-view listener has to be set before the view first scrolls.
		mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	}

	public Runnable scrollerTask;
	public int initialPosition;

	public void iniciarHilo(){
		scrollerTask = new Runnable() {

			public void run() {

				int newPosition = getScrollY();
				// For example, a first offset of 300 and 450 a second later reposts the check; if
				// the next check reads 450 again, the stop listener runs.
				if(initialPosition - newPosition == 0){//has stopped

					if(onScrollStoppedListener!=null){

						onScrollStoppedListener.onScrollStopped();
					}
				}else{
					initialPosition = getScrollY();
					postDelayed(scrollerTask, newCheck);
				}
			}
		};
	}

	public void setOnScrollStoppedListener(
			ScrollViewVideos.OnScrollStoppedListener listener){
		onScrollStoppedListener = listener;
	}

	public void startScrollerTask(){

		initialPosition = getScrollY();
		postDelayed(scrollerTask, newCheck);
	}
}
