/*
 * Slides a title bar and a content view up out of sight or back down in response to vertical
 * scroll gestures. The host forwards touch events to beginOnTitleChangedListener, which feeds a
 * GestureDetector whose onScroll picks a direction and calls flushView. Nothing moves until
 * setTitleContainer, setContentView and setAvaible(true) have all been called. isTitleShowing
 * holds the last requested state, so repeated scrolls in one direction start only one animation.
 */
package com.tormevex.etool.baike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class TitleController {
	private static final String TAG = TitleController.class.getName();
	private static final int MIN_DISTANCE_DEFAULT = 50;

	private GestureDetector gestureDetector = null;
	private Animator mAnimatorTitle;
	private Animator mAnimatorContent;
	private View titleContainer = null;
	private View contentView = null;
	private boolean isAvaible = false;
	private int touchSlop;
	private int minDistance;
	private boolean isTitleShowing;

	public TitleController(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		minDistance = MIN_DISTANCE_DEFAULT;
		isTitleShowing = true;
	}

	public void beginOnTitleChangedListener(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);

	}

	public void setTitleContainer(View titleContainer) {
		this.titleContainer = titleContainer;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public void setAvaible(boolean isAvaible) {
		this.isAvaible = isAvaible;
	}

	public boolean isTitleShowing(){
		return isTitleShowing;
	}

	public int getTitleHeight(){
		return titleContainer!=null?titleContainer.getHeight():0;
	}
	
	/**
	 * Gesture-driven changes pass through this guard; calling showHideTitleBar directly skips it
	 * and needs both views set.
	 */
	private void flushView(boolean isShow) {
		if (isAvaible && titleContainer != null && contentView != null) {
			showHideTitleBar(isShow);
		}
	}
	
	@SuppressLint("NewApi")
	public void showHideTitleBar(boolean show) {
		isTitleShowing = show;

		// Running animators are cancelled first so an old and a new animation never drive
		// translationY together; each new one starts from the current translation, so a reversal
		// mid-slide continues from where the view is.
		if (mAnimatorTitle != null && mAnimatorTitle.isRunning()) {
			mAnimatorTitle.cancel();
		}
		if(mAnimatorContent!=null&&mAnimatorContent.isRunning()){
			mAnimatorContent.cancel();
		}

		if (show) {
			mAnimatorTitle = ObjectAnimator.ofFloat(titleContainer,
					"translationY",
					new float[] { titleContainer.getTranslationY(), 0 });
			mAnimatorContent = ObjectAnimator.ofFloat(contentView,
					"translationY",
					new float[] { contentView.getTranslationY(), 0 });
		} else {
			// Both views move up by the title height, e.g. a 120 px title sends both to -120, so
			// the content moves up together with the title.
			mAnimatorTitle = ObjectAnimator.ofFloat(titleContainer,
					"translationY",
					new float[] { titleContainer.getTranslationY(),   -titleContainer.getHeight()});
			mAnimatorContent = ObjectAnimator.ofFloat(contentView,
					"translationY",
					new float[] { contentView.getTranslationY(),  -titleContainer.getHeight() });
		}
		mAnimatorTitle.start();
		mAnimatorContent.start();
		
	}

	protected class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// Uses the total displacement from the down event (e1), not the per-step distanceY.
			// Example: slop 16, down at y=400, now y=340: the gap of 60 passes both the slop and
			// the 50 px minimum and is negative, so the finger moved up and a showing title is
			// hidden.
			float mFirstY = e1.getY();
			float y = e2.getY();
			
			if (Math.abs(y - mFirstY) > touchSlop) {
				if (Math.abs(y - mFirstY) > minDistance) {
					if (y - mFirstY < 0) {
						if (isTitleShowing)
							flushView(false);
					} else {
						if (!isTitleShowing)
							flushView(true);
					}
				}
			}
			return false;

		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
		
			return false;
		}

	}
}
