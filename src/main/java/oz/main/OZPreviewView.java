/*
 * Shows a document page inside its own view, leaving all page drawing to a shared OZPageView and
 * its native methods. The constructor registers this view with the page view under m_position, and
 * removePreview clears that entry again. onDraw picks a path from the preview and single-mode
 * flags, then from the page view's graphic type. Type 0 draws straight onto the Canvas; type 1
 * renders natively into an offscreen bitmap the size of the canvas and then copies that bitmap
 * onto the canvas. Scroll, offset, zoom and background colour are read fresh from the page view on
 * every draw.
 */
package oz.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import java.lang.reflect.Method;

public class OZPreviewView extends View {
	/**
	 * Shared page view that supplies scroll, zoom, offset and background colour and performs the
	 * native drawing.
	 */
	OZPageView pageView = null;
	/**
	 * Slot under which this view is registered with the page view; also used by removePreview to
	 * unregister.
	 */
	int m_position = 0;
	/**
	 * Zero-based page index drawn on the single-page path; native calls receive it plus one.
	 */
	int m_realPosition = 0;

	/**
	 * Together with m_singleMode this selects the single-page drawing path in onDraw; both must be
	 * true.
	 */
	boolean m_isPreviewMode = true;
	boolean m_singleMode = false;

	public OZPreviewView(Context context, OZPageView pageview, int position, int realPosition, int setModedPage, boolean isSingleMode)
	{
		super(context);

		m_singleMode = isSingleMode;
		m_position = position;
		m_realPosition = realPosition;
		pageView = pageview;
		pageView.setVisibility(VISIBLE);

		// Only outside single mode is the page view told this view's two positions.
		if (!m_singleMode)
			pageView.setPreviewPosition(m_position, m_realPosition);

		pageView.setPreviewView(m_position, this);

		// With hardware acceleration the view is switched to a software layer. setLayerType is
		// found by reflection, so the call is made only where the method exists; any failure is
		// only logged.
		if (OZPageView.m_isHardwareAccelerated) {
			try {
				Method method = this.getClass().getMethod("setLayerType", int.class, Paint.class);
				method.invoke(this, Integer.valueOf(View.LAYER_TYPE_SOFTWARE), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public OZPageView getPageView() {
		return pageView;
	}

	public int getPosition() {
		return m_position;
	}

	public int getRealPosition() {
		return m_realPosition;
	}

	private native void native_drawSkia(Bitmap bitmap, int pageno, float scale, float scrollX, float scrollY, float offsetX, float offsetY);

	Bitmap mbitmap = null;
	/**
	 * Keeps mbitmap matched to the canvas size. A bitmap of a different size is recycled and
	 * replaced, using RGB_565 or ARGB_8888 as OZPageView.USE_RGB565 chooses. With a null canvas
	 * the bitmap is left as it is.
	 */
	private void checkBitmapForSkia(Canvas canvas) {
		if (canvas != null) {
			if (mbitmap != null && (mbitmap.getWidth() != canvas.getWidth() || mbitmap.getHeight() != canvas.getHeight())) {
				mbitmap.recycle();
				mbitmap = null;
			}
			if (mbitmap == null) {
				mbitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), OZPageView.USE_RGB565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
			}
		}
	}

	/**
	 * Chooses the single-page path or the page view's own path, and for each one either direct
	 * canvas drawing (type 0) or native bitmap rendering (type 1); any other graphic type draws
	 * nothing.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (pageView != null) {
			if (m_isPreviewMode && m_singleMode) {
				if (OZPageView.getGraphicType() == 0) {
					draw(canvas, m_realPosition,
							pageView.getOffSet(true), pageView.getOffSet(false),
							pageView.getScrollPositionX(), pageView.getScrollPositionY(),
							pageView.getZoomScale());
				} else if (OZPageView.getGraphicType() == 1) {

					checkBitmapForSkia(canvas);

					// The native renderer counts pages from one, hence m_realPosition + 1.
					pageView.nativeOnPreviewMoveDrawSkia(mbitmap, m_realPosition + 1,
							pageView.getOffSet(true), pageView.getOffSet(false),
							pageView.getScrollPositionX(), pageView.getScrollPositionY(),
							pageView.getZoomScale(),
							pageView.m_color_red, pageView.m_color_green, pageView.m_color_blue);

					canvas.drawBitmap(mbitmap, 0, 0, null);
				}
			} else {
				// Otherwise the page view either draws itself onto this canvas or renders its
				// preview page, m_previewRealPosition, into the shared bitmap.
				if (OZPageView.getGraphicType() == 0) {
					pageView.draw(canvas,
							pageView.getOffSet(true), pageView.getOffSet(false),
							pageView.getScrollPositionX(), pageView.getScrollPositionY(),
							pageView.getZoomScale(), false);
				} else if (OZPageView.getGraphicType() == 1) {
					checkBitmapForSkia(canvas);

					// Only the first clip rectangle, if there is one, is passed as a Region; null
					// means no clip.
					Region region = null;
					if (pageView.hasCompClip()) {
						Rect rt = pageView.getCompClipFirst();
						if (rt != null) {
							region = new Region(rt);
						}
					}

					// Here zoom comes before scroll and offsets come last, unlike the argument
					// order of nativeOnPreviewMoveDrawSkia.
					pageView.nativeOnPreviewDrawSkia(mbitmap, pageView.m_previewRealPosition + 1,
						pageView.getZoomScale(),
						pageView.getScrollPositionX(), pageView.getScrollPositionY(),
						pageView.getOffSet(true), pageView.getOffSet(false),
						pageView.m_color_red, pageView.m_color_green, pageView.m_color_blue, region);
					canvas.drawBitmap(mbitmap, 0, 0, null);
				}
			}
		}
	}

	/**
	 * True while a delayed redraw is pending, so a page that keeps failing to draw schedules at
	 * most one retry every 100 ms.
	 */
	boolean requestInvalidate = false;

	/**
	 * Fills the canvas with the page view's background colour, shifts it by offset minus scroll
	 * and scales by zoom before drawing the page. With scroll_x 200 and off_x 20, for example,
	 * page x 0 lands at canvas x -180. The outer save/restore pair undoes everything before
	 * returning.
	 */
	private void draw(Canvas canvas, int position,
			float off_x, float off_y,
			float scroll_x, float scroll_y, float zoom_scale) {
		canvas.save();
		canvas.drawARGB(255, pageView.m_color_red, pageView.m_color_green, pageView.m_color_blue);
		canvas.save();
		canvas.translate(-scroll_x+off_x, -scroll_y+off_y);
		canvas.scale(zoom_scale, zoom_scale);
		// A false result means the page could not be drawn yet; the overlay layers are then
		// skipped and a retry is scheduled instead.
		boolean ret = pageView.nativeOnDrawPage(canvas, position+1);
		canvas.restore();

		if (ret) {
			// These overlays are drawn after the transform is restored and take the raw scroll,
			// zoom and offset values themselves.
			pageView.nativeOnDrawInputComponentSinglePage(canvas, position+1, zoom_scale, scroll_x, scroll_y, off_x, off_y);
			pageView.nativeOnDrawCommentLayer(canvas, true, position+1, zoom_scale, scroll_x, scroll_y, off_x, off_y);
		} else {
			if (requestInvalidate == false) {
				requestInvalidate = true;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						requestInvalidate = false;
						invalidate();
					}
				}, 100);
			}
		}
		canvas.restore();
	}

	/**
	 * Counterpart of the registration in the constructor; it clears the page view's entry for
	 * m_position.
	 */
	public void removePreview() {
		pageView.setPreviewView(m_position, null);
	}

	public void setPreviewMode(boolean previewMode) {
		m_isPreviewMode = previewMode;
	}
}
