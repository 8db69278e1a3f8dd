/*
 * Builds a fixed image-editor layout: a white frame filling this view holds a 70 dp top bar, a 500
 * dp canvas area centred vertically and a 70 dp bottom bar. Each area has a solid red, yellow or
 * blue background. Everything is created once in the constructor, and the component size arguments
 * are only stored.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import oz.main.OZStorage;

public class OZImageEditWnd extends FrameLayout {
	FrameLayout m_imageEditor_Layout;
	Context m_context;
	int m_compWidth;
	int m_compHeight;

	public OZImageEditWnd(Context context, int compWidth, int compHeight) {
		super(context);

		m_compWidth = compWidth;
		m_compHeight = compHeight;
		m_context = context;

		init();
	}

	private void init() {
		//ImageEditorWnd
		m_imageEditor_Layout = new FrameLayout(m_context);
		m_imageEditor_Layout.setBackgroundColor(Color.WHITE);
		this.addView(m_imageEditor_Layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));


		//ツールバー領域
		FrameLayout topToolBar = new FrameLayout(m_context);
		topToolBar.setBackgroundColor(Color.RED);
		topToolBar
				.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, OZStorage
						.DpToPx(m_context, (float) 70, true),
						Gravity.TOP));
		// FrameLayout children stack in the order they are added, so the canvas area added next
		// draws over the top bar wherever the two overlap, as on screens shorter than 640 dp.
		m_imageEditor_Layout.addView(topToolBar);

		//キャンバス領域
		OZCanvasView imageViewPressID = new OZCanvasView( m_context);
		imageViewPressID.setBackgroundColor(Color.YELLOW);
		imageViewPressID
				.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, OZStorage
						.DpToPx(m_context, (float) 500, true),
						Gravity.CENTER));
		m_imageEditor_Layout.addView(imageViewPressID.getCanvasView());

		//ボトムツールバー領域
		FrameLayout bottomToolBar = new FrameLayout(m_context);
		bottomToolBar.setBackgroundColor(Color.BLUE);
		bottomToolBar
				.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, OZStorage
						.DpToPx(m_context, (float) 70, true),
						Gravity.BOTTOM));
		// Added last, the bottom bar draws above the canvas area where they overlap.
		m_imageEditor_Layout.addView(bottomToolBar);
	}

	/**
	 * Returns this view itself, not the inner white frame.
	 */
	public FrameLayout getImageEdit() {
		return this;
	}
}
