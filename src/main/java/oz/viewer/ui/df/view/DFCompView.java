package oz.viewer.ui.df.view;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import oz.util.view.animatable.AnimatableScrollView;
import oz.viewer.ui.df.DFManager;

/**
 * Base for components sized through update(w, h); the subclass hooks run in the order create,
 * updateSizeChanged, then updateInternal.
 */
public abstract class DFCompView extends FrameLayout{// interface of component
	public static final int DP_CONFIRM_TOP_MARGIN = 20;
	public static final int DP_CONFIRM_HEIGHT = 51;
	public static final int DP_CONFIRM_WIDTH = 112;
	
	private DFCompInterface mInterface;
	private Object mValue;// Object for current or focus.
	/**	@hide */
	protected OnTouchListener DFOnTouchListener = new OnTouchListener() {
		
		// Holds copies of the events since ACTION_DOWN; the copies are replayed to the scroll view
		// once the move counts as a drag.
		private ArrayList events = new ArrayList<MotionEvent>();
		private boolean isScroll ;
		
		AnimatableScrollView sv ;
		private boolean callSVTouch(MotionEvent e){
			if(sv != null){
				getDFInterface().getManager().onTouch(sv,e);
				return true;
			}
			return false;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isHandled = false;
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				isScroll = false;
				events.clear();
				events.add(MotionEvent.obtain(event));
				// look up the list's scroll view once
				if(sv == null)
					sv = (AnimatableScrollView)getDFInterface().getManager().getDialog().findViewById(4608);
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				// once scrolling, forward moves straight to the scroll view
				if(isScroll){
					isHandled = callSVTouch(event);
				}else{
					float x = ((MotionEvent)events.get(0)).getX();
					float y = ((MotionEvent)events.get(0)).getY();
					float deltaX = event.getX() - x;
					float deltaY = event.getY() - y;
					// send stacked data and scroll status
					events.add(MotionEvent.obtain(event));
					// This compares squared distance against 100, so a move of more than 10 pixels
					// from the down point counts as a scroll; for example, dx 6 and dy 9 give 117.
					if( deltaX * deltaX + deltaY * deltaY > 100){// 10f => drag at touch down[10 * 10  = 100] 
						for(MotionEvent e : (ArrayList<MotionEvent>)events)
							isHandled |= callSVTouch(e);
						events.clear();
						isScroll = true;
					}
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				if(isScroll){
					callSVTouch(event);
					// After forwarding the real up event, the view itself is given a CANCEL
					// instead, so it does not treat the end of a drag as a click.
					event = MotionEvent.obtain(event); 
					event.setAction(MotionEvent.ACTION_CANCEL);
				}else{
					events.clear();
				}
			}
			// Moves passed on to the scroll view skip the view's own handling; every other event
			// still reaches v.onTouchEvent.
			isHandled = isHandled == true ? isHandled : v.onTouchEvent(event);// fall back to the view's own handling when not forwarded
			return isHandled;
		}
	};
	
	public DFCompView(Context context, DFCompView.DFCompInterface i) {
		super(context);
		mInterface = i;
	}
	/**	@hide */
	public DFCompInterface getDFInterface(){
		return mInterface;
	}
	public Object getValue(){
		return mValue;
	}
	public void setValue(Object newVal){
		mValue = newVal;
	}

	private Point mViewSize;
	/**
	 * It compares with ViewSize and calls create() and updateSizeChanged() internally.
	 * */
	public void update(int w, int h){
		boolean isSizeChanged = false;
		// Only the first call creates content; later calls with the same size skip straight to
		// updateInternal(false).
		if(mViewSize == null){//first call
			mViewSize = new Point(w, h);
			isSizeChanged = true;
			create(w, h);
		}else if(mViewSize.equals(w, h) == false){
			mViewSize.set(w, h);
			isSizeChanged = true;
		}
		
		if(isSizeChanged)
			updateSizeChanged(w, h);
		
		update(false);
	}
	public void update(boolean isRequested){
		// Calls made before the first update(w, h) are ignored because nothing has been created
		// yet.
		if(mViewSize != null)
			updateInternal(isRequested);
	}
	/***
	 * Called by {@link #update(int, int)} on its first call, before updateSizeChanged().
	 * */
	protected abstract void create(int width, int height);
	public void dispose(boolean isInUnloadProcess){
		disposeInternal(isInUnloadProcess);
	}
	/**
	 * called by {@link #dispose(boolean)}.
	 * */
	protected abstract void disposeInternal(boolean isInUnloadProcess);
	/**
	 * called by update(). updateInternal is called after this method
	 * */
	protected abstract void updateSizeChanged(int w, int h);
	/**
	 * called by {@link #update(boolean)}.
	 * @param isRequested It notifies that update request from other than sizeChange.
	 * */
	protected abstract void updateInternal(boolean isRequested);
	public interface DFCompInterface{
		/**	it must be match the behavior of DFEventProcess.KEY_EVENT_CONFIRM :] */
		void OnConfirm();
		boolean isNotDFList();
		String getLocale();
		void setStopNextSpeech(boolean stop);
		DFManager getManager();
	}
}
