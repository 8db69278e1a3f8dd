/*
 * Restores a saved signature into a sign view that each subclass supplies through
 * getSimplerSignView, and if that view is null the restore does nothing. The draw mode picks the
 * action: mode 0 clears the view, mode 1 replays path data, and mode 2 loads a bitmap. In path
 * mode, the given Path is drawn onto the view's bitmap canvas, and its bounds are recorded. The
 * path text, starting from its first "M", is then appended to the parent's two path buffers.
 * setSimpleSingViewPath passes raw path data to the native restore routine.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class ICSginPadWndExtend extends ICSignPadWnd {

	public ICSginPadWndExtend(Context context) {
		super(context);
		createEmptyComponent();
	}
	
	/**
	 * Each subclass returns the view that restores draw into; returning null turns
	 * setSimpleSignViewValue into a no-op.
	 */
	abstract OZSignView getSimplerSignView();
	
	@Override
	protected void setSimpleSignViewValue(String strSignValue,int drawMode,int originalWidth,int originalHeight,Path path,Bitmap bitmap){
		if(getSimplerSignView() !=null){
			switch(drawMode){
			case 0:
				getSimplerSignView().clear();
				break; 
			case 1:
				setSignDrawMode(SIGNDRAW_PATH);
				// Text before the first "M" is dropped, and a trailing space is added if missing,
				// so "x;M1 2" becomes "M1 2 ". With no "M" at all, nothing is restored and the
				// view is left as it was.
				int startindex = strSignValue.indexOf("M");
				if(startindex >= 0){
					String str = strSignValue.substring(startindex);
					if(!str.endsWith(" ")){
						str = str+" ";
					}
					setSignPressureMode(originalHeight);
					simpleSignViewInit(str,path,originalHeight);
				}
			 break;
			case 2:
				getSimplerSignView().clear();
				setSignDrawMode(SIGNDRAW_BITMAP);
				if(bitmap!=null){
					setComponentBitmap(bitmap);
				}
				getSimplerSignView().init();
				break; 
			}
		}
	}
	
	/**
	 * The view is cleared and its scale and paint are reset before the path is drawn, so the
	 * stroke uses freshly set paint. The path bounds go to setNativeRealRect as a top-left point
	 * (flag true) and a bottom-right point (flag false).
	 */
	private void simpleSignViewInit(String str,Path path,int pressureMode){
		getSimplerSignView().clear();
		getSimplerSignView().getICParent().setSignPressureMode(pressureMode);
		getSimplerSignView().initPathScale();
		getSimplerSignView().initPaintStyle();
		if(path!=null){
			getSimplerSignView().getBitmapCanvas().drawPath(path, getSimplerSignView().getPathPaint());
		    RectF bounds=new RectF(); 
		    path.computeBounds(bounds, true);
		    getSimplerSignView().setNativeRealRect(new PointF(bounds.left, bounds.top),true);
		    getSimplerSignView().setNativeRealRect(new PointF(bounds.right, bounds.bottom),false);
		}
		this.invalidate();
		// The same text goes to both the full path buffer and the last-data buffer; a null string
		// skips both appends.
		if(str!= null){
			getSimplerSignView().getICParent().getSignPathData().append(str);
			getSimplerSignView().getICParent().getSignPathLastData().append(str);
		}
	}
	
	/**
	 * 用于恢复Simle Sign View
	 * @param value 纯Path数据
	 * @param curOriginalWidth 设置原始大小
	 * @param curOriginalHeight
	 * @param rightLastWidth 用于显示大小
	 * @param rightLastHeight
	 * @param tickness 笔的粗细
	 */
	public void setSimpleSingViewPath(String value,float curOriginalWidth,float curOriginalHeight,int rightLastWidth,int rightLastHeight,float tickness){
		nativeSetSimpleSingViewPath(value,curOriginalWidth,curOriginalHeight,rightLastWidth,rightLastHeight,tickness);
	}
}
