/*
 * Creates a WebView that shows an HTML string and returns it, already placed in a RelativeLayout
 * at margin offset (x, y) with the given width and height. The view has a transparent background,
 * no scrollbars and JavaScript off. It renders on a software layer where the API allows. Every
 * touch on it is shifted into layout coordinates and handed to the parent layout.
 */
package jp.ralnovio.abook.abv.ui.viewer.view.action;

import java.lang.reflect.Method;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * リッチテキストのHTML表示を行うクラスです。
 *
 */
public class RichTextHtmlAction {

	/**
	 * リッチテキストのHTML表示を行います。
	 */
	public WebView addRichTextHtml(Context context, final int x, final int y,
			final int width, final int height, final float scale, String html,
			final RelativeLayout layout) {

		LayoutParams rLparams = new LayoutParams(width, height);
		rLparams.setMargins(x, y, 0, 0);
		WebView webView = new WebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setWebViewClient(new WebViewClient());
		// setInitialScale takes a percentage, so a scale of 1.5 gives 120.
		webView.setInitialScale((int) (scale * 80));
		webView.setBackgroundColor(0x00000000);

		// ソフトウェアレイヤーで描画する（API 11 以降のみリフレクションで呼び出す）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// The method is looked up and invoked by reflection, and any exception from either
				// step is swallowed, so the view keeps its default layer.
				Method method = webView.getClass().getMethod("setLayerType",
						int.class, Paint.class);
				method.invoke(webView, 1, null);
			} catch (Exception e) {

			}
		}

		// With null base and history URLs, the string is read as UTF-8 text/html.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		// タッチイベントを座標補正して親レイアウトへ渡す
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Adds the view's margins to move from WebView-local to layout coordinates, and
				// modifies the event object itself. A tap at (10, 5) in a view placed at (100,
				// 200) reaches the layout as (110, 205).
				event.setLocation(x + event.getX(), y + event.getY());
				layout.onTouchEvent(event);
				// Returning true consumes the event, so the WebView's own touch handling does not
				// run for any touch.
				return true;
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setSupportMultipleWindows(true);
		settings.setLoadsImagesAutomatically(true);

		// ズーム関係
		settings.setSupportZoom(true);
		settings.setLightTouchEnabled(true);

		// JavaScript を無効にする
		settings.setJavaScriptEnabled(false);

		layout.addView(webView, rLparams);

		return webView;
	}
}
