/*
 * A FrameLayout that hosts the liveness capture screen. startLivenessActivity places a new
 * VideoPhotoLivenessFragment into this view's own id and keeps it in currentFragment, so
 * closeProcess can later forward to that fragment. requestLayout also posts a manual
 * measure-and-layout pass at the current size.
 */
package com.fenvabex.mfl.face;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvabex.mfl.face.pl.VideoPhotoLivenessFragment;

import facecapture.FaceCaptureActionListener;

import logging.DebugLog;

public class MFLView
extends FrameLayout
{
	/**
	 * Null until startLivenessActivity runs, and replaced by each later call.
	 */
	private Fragment currentFragment;

	public MFLView(Context context)
	{
		super(context);
	}

	public MFLView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MFLView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void closeProcess()
	{
		if (currentFragment != null && currentFragment instanceof VideoPhotoLivenessFragment)
		{
			((VideoPhotoLivenessFragment)currentFragment).closeProcess();
		}
	}

	/**
	 * Re-measures the children at exactly the current width and height, then lays them out at the
	 * current bounds.
	 */
	private final Runnable measureAndLayout = () -> {
		measure(
				MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		layout(getLeft(), getTop(), getRight(), getBottom());
	};

	@Override
	public void requestLayout()
	{
		super.requestLayout();
		// Queues the pass on the view's message queue, so it runs after the layout request rather
		// than inside it.
		post(measureAndLayout);
	}

	public void startLivenessActivity(FaceCaptureActionListener listener)
	{
		DebugLog.log("startLivenessActivity() invoked.");
		try
		{
			// The context must be an AppCompatActivity; any other context makes the cast throw
			// ClassCastException, which the catch below does not handle.
			FragmentTransaction ft = ((AppCompatActivity)getContext()).getSupportFragmentManager().beginTransaction();
			currentFragment = VideoPhotoLivenessFragment.newInstance();
			((VideoPhotoLivenessFragment)currentFragment).setLivenessStateListener(listener);
			// An id of zero makes replace throw IllegalArgumentException, which the catch logs
			// without rethrowing.
			ft.replace(getId(), currentFragment, "fragment_pl_liveness");
			// Commits even after the activity's state has been saved, at the cost of the change
			// possibly being lost on restore.
			ft.commitAllowingStateLoss();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			DebugLog.log("startLivenessActivity() -> exception="+e.getMessage());
		}
	}
}
