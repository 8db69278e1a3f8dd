/*
 * Adapts a list of native-built report pages to an AViewPager. addCount registers a ReportInfo per
 * page position, and instantiateItem asks native code for that position's FrameLayout and its two
 * position values, then wraps the layout's OZPageView in an OZPreviewView. Single-mode pages go
 * into an OZPreviewFrameLayout with their comment view detached and stored. Other pages get the
 * preview added onto the report layout itself. finishUpdate later rebuilds the frames so that only
 * the selected single page holds its full report layout and comment view. The three SparseArrays
 * are shared state between these steps and are emptied by dispose.
 */
package oz.viewer.ui.main;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import oz.main.OZPageView;
import oz.main.OZPreviewView;

public class ViewPagerAdapter extends PagerAdapter {
	
	/**
	 * Page count reported by getCount; addCount also uses it as the key for the next ReportInfo.
	 */
	int NUM_VIEWS = 0;
	Context m_context;
	
	/**
	 * Keyed by pager position; previews is keyed the same way, while comments is keyed by
	 * ReportInfo.reportIdx.
	 */
	SparseArray<ReportInfo> reportInfo = new SparseArray<ReportInfo>();
	SparseArray<OZPreviewView> previews = new SparseArray<OZPreviewView>();
	SparseArray<ACommentView> comments = new SparseArray<ACommentView>();
	
	public native FrameLayout nativeGetView(int pos);
	public native void nativeOnSize(int width, int position);
	public native boolean nativeChange(int width, int position);
	public native int nativeGetPosition(int pos, boolean isReal);
	public native void nativeStatusBar(int mode);
	public native boolean nativeGetSingleMode(int pos);

	//生成方法
	public ViewPagerAdapter(Context context){
		this.m_context = context;
	}
	
	/**
	 * Keys follow the count, so three calls store entries at 0, 1 and 2 and leave the count at 3.
	 */
	public void addCount(boolean isSingle, boolean isPrivew, int reportIdx){ 
		reportInfo.put(NUM_VIEWS, new ReportInfo(NUM_VIEWS, isSingle, isPrivew, reportIdx));
		
		NUM_VIEWS++;
		notifyDataSetChanged();
	}
	
	/**
	 * Only lowers the count; the ReportInfo entry for the dropped position stays in reportInfo.
	 */
	public void removeCount(){
		NUM_VIEWS--;
		notifyDataSetChanged();
	}
	
	public void setView(int pos, ViewGroup view, View obj){
	}
	
	@Override
	public int getCount() {
		return NUM_VIEWS;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check works because instantiateItem returns the very view it adds to the pager.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
	
	/**
	 * Resets the count without clearing the maps; dispose is what empties them.
	 */
	public void initCount()
	{
		NUM_VIEWS = 0;
		notifyDataSetChanged();
	}
	
	@Override	
	public Object instantiateItem(View container, int position) {
		AViewPager vp = (AViewPager) container;
	
		// The position must have been registered through addCount, or this lookup yields null.
		boolean isSingle = reportInfo.get(position).isSingle;
		
		FrameLayout reportLayout = nativeGetView(position);
		int pos = nativeGetPosition(position, false);
		int realPos = nativeGetPosition(position, true);
		
		if(isSingle) {
			
		int rpLayoutCount = reportLayout.getChildCount();
		OZPageView pageView = null;
		ACommentView commentView = null;
					
		// If several children match, the last OZPageView and the last ACommentView found are kept.
		for(int i = 0; i < rpLayoutCount; i++) {
			 View v = reportLayout.getChildAt(i);
			if(v instanceof OZPageView){
				pageView = (OZPageView) v;
			}
			else if(v instanceof ACommentView){
				commentView = (ACommentView) v;
			}
		}
		
		// Fallback lookup, tried only when there are more than three children: it takes the first
		// child of the third child. A cast failure is caught and printed, leaving commentView
		// null.
		if(commentView == null && rpLayoutCount > 3){
			try{
				ViewGroup vg = (ViewGroup)reportLayout.getChildAt(2);
				if(vg!=null&&vg.getChildCount()>0){
					commentView = (ACommentView)vg.getChildAt(0);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// The frame remembers its position so finishUpdate can map it back to the entry in
		// previews.
		OZPreviewFrameLayout previewFrameLayout = new OZPreviewFrameLayout(m_context);
		
		previewFrameLayout.setPosition(position);
		
		OZPreviewView previewView 
			= new OZPreviewView(reportLayout.getContext(), pageView, position, pos, realPos, isSingle);
		
		previewFrameLayout.addView(previewView);
		
		vp.addView(previewFrameLayout);
		
		previews.put(position, previewView);
		
		if(commentView != null){
			// Stored by reportIdx and detached here, so finishUpdate can re-attach it to the
			// selected frame.
			comments.put(reportInfo.get(position).reportIdx, commentView);
			
			reportLayout.removeView(commentView);
		}
		
		return previewFrameLayout;
		}
		else{
			
			int rpLayoutCount = reportLayout.getChildCount();
			OZPageView pageView = null;
						
			// Stops at the first OZPageView, unlike the single branch, which keeps the last one.
			for(int i = 0; i < rpLayoutCount; i++){
				 View v = reportLayout.getChildAt(i);
				if(v instanceof OZPageView){
					pageView = (OZPageView) v;
					
					break;
				}
			}
			
			OZPreviewView previewView 
				= new OZPreviewView(reportLayout.getContext(), pageView, position, pos, realPos, isSingle);
			
			reportLayout.addView(previewView);
			
			previews.put(position, previewView);
			
			// A view may have only one parent, and addView would throw IllegalStateException if
			// the layout were still attached elsewhere.
			if(reportLayout.getParent() != null){
				((ViewGroup) reportLayout.getParent()).removeView(reportLayout);
			}
			
			vp.addView(reportLayout);
			
			return reportLayout;
		}
		
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		
		// Positions that have no ReportInfo are skipped.
		if(reportInfo.get(position) == null)
			return;
		
		boolean isSingle = reportInfo.get(position).isSingle;
		
		OZPreviewView preview = previews.get(position);
		preview.removePreview();
		
		// A single-mode frame is emptied completely, while for other pages only the preview is
		// taken off the report layout.
		if(isSingle){
			((FrameLayout)object).removeAllViews();
		}
		else{
			((FrameLayout)object).removeView(preview);
		}
		
		previews.remove(position);
		
		((ViewPager) container).removeView((FrameLayout) object);
	}
	
	/**
	 * Unlike initCount, this does not call notifyDataSetChanged.
	 */
	public void dispose(){
		
		for(int i = 0, size = previews.size() ; i < size ; i++){
			previews.valueAt(i).removePreview();
		}
		
		previews.clear();
		comments.clear();
		reportInfo.clear();
		
		NUM_VIEWS = 0;
	}
	
	public void startUpdate(View container){	
	}
	
	public void finishUpdate(View container) {
		
		AViewPager vp = (AViewPager) container;
		
		int rpLayoutCount = vp.getChildCount();
				
		// Runs only while the pager's isChange flag is set, the pager has children, and the
		// selected page is single-mode.
		if(vp.isChange && rpLayoutCount > 0 && reportInfo.get(vp.selectedPos).isSingle)
		{
			// The first pass empties every frame, so the second pass can re-add views without
			// parent conflicts.
			for(int i = 0; i < rpLayoutCount; i++){
				View view = vp.getChildAt(i);
				
				if(view instanceof OZPreviewFrameLayout)
					((OZPreviewFrameLayout)view).removeAllViews();
			}
			
			for(int i = 0; i < rpLayoutCount; i++){
				
				View view = vp.getChildAt(i);
				
				if(!(view instanceof OZPreviewFrameLayout))
					continue;
				
				OZPreviewFrameLayout previewFrameLayout = ((OZPreviewFrameLayout)view);
				
				OZPreviewView preview = 
						previews.get(previewFrameLayout.getPosition());

				if(vp.selectedPos == previewFrameLayout.getPosition()){
					
					FrameLayout reportLayout = nativeGetView(vp.selectedPos);
					
					previewFrameLayout.addView(reportLayout);
					
					// Clearing the flag makes later finishUpdate calls skip the rebuild until
					// isChange is set again.
					vp.isChange = false;
					
					preview.setPreviewMode(false);
					preview.getPageView().setPreviewPosition(
							preview.getPosition(), preview.getRealPosition());
					
					previewFrameLayout.addView(preview);
					
					ACommentView commentView = 
							comments.get(reportInfo.get(vp.selectedPos).reportIdx);
					
					if(commentView != null){
						ViewParent parent = commentView.getParent();
						if(parent != null){
							((ViewGroup)parent).removeView(commentView);
						}
						
						previewFrameLayout.addView(commentView);
					}
					
					nativeOnSize(-1, vp.selectedPos);
				}
				else{
					// Unselected frames hold only their preview, switched to preview mode.
					preview.setPreviewMode(true);
					
					if(preview.getParent()!=null){
						((ViewGroup)preview.getParent()).removeView(preview);
					}
					previewFrameLayout.addView(preview);
				}
			}
		}
	}

	/** ページ位置ごとのレポート情報 */
	static class ReportInfo {
		/**
		 * The page position that was current when addCount created the entry.
		 */
		int numViews;
		boolean isSingle;
		boolean isPreview;
		int reportIdx;

		ReportInfo(int numViews, boolean isSingle, boolean isPreview, int reportIdx) {
			this.numViews = numViews;
			this.isSingle = isSingle;
			this.isPreview = isPreview;
			this.reportIdx = reportIdx;
		}
	}

	/** ページ位置を持つプレビュー枠 */
	static class OZPreviewFrameLayout extends FrameLayout {
		private int position;

		OZPreviewFrameLayout(Context context) {
			super(context);
		}

		void setPosition(int position) {
			this.position = position;
		}

		int getPosition() {
			return position;
		}
	}
}
