/*
 * Shows a dialog in which the user draws over a photo on a local HTML drawing page hosted in a
 * WebView, then writes the result back over the photo file. onCreate decodes the photo, sizes the
 * window from the photo's aspect ratio and the visible display frame, and loads the page. When the
 * page finishes loading, it is given the canvas ratio and the photo path. The page returns its
 * drawing as a download of base64 image data, which is decoded, stretched onto the photo and saved
 * as JPEG at the same path. Closing goes through the page: dismiss asks the script whether the
 * canvas was edited, and the bridge's answer either asks for confirmation or closes the dialog
 * through superDismiss.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;

/**
 * 写真編集ページアクティビティ
 */
public class PhotoEditActivity extends Dialog {

    private final String TAG = PhotoEditActivity.class.getSimpleName();

    private final String editToolPath = "file:///android_asset/Drawing/index.html";
    /**
     * Used both as the asset folder that show() lists and as the substring that marks the editor
     * page in onPageFinished.
     */
    private final String editToolName = "Drawing";
    /**
     * Minimum dialog width in dp; onCreate multiplies it by the display density to get pixels.
     */
    private final int dialogMinWidthWeb = 280;

    // 編集対象の元画像
    private String photoFilePath;
    /**
     * Decoded in onCreate and kept as the base of the merge; it is written back to the file if
     * saving the merged image fails, and recycled once saving succeeds.
     */
    private Bitmap bitmapOfPhoto;
    /**
     * Floats, so the width/height and height/width ratios are computed without integer division.
     */
    private float photoWidth, photoHeight;

    private Context context;

    // ディスプレイ関係
    private float displayHeight;
    /**
     * Kept from onCreate for the page-finished handler, which passes the visible height converted
     * to dp.
     */
    private float displayDensity;

    // 編集画面ウェブビュー
    private WebView editPageWebView;
    // JavascriptインターフェースJSInf
    private JsInf jsInf = new JsInf();

    /**
     * 編集画面を表示するコンストラクタ
     * @param context コンテキスト
     * @param photoFilePath 元画像のファイルパス
     */
    public PhotoEditActivity(Context context, String photoFilePath) {
        super(context);
        this.context = context;
        this.photoFilePath = photoFilePath;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_edit_dialog);
        setCanceledOnTouchOutside(false);

        bitmapOfPhoto = BitmapFactory.decodeFile(photoFilePath);
        photoWidth = bitmapOfPhoto.getWidth();
        photoHeight = bitmapOfPhoto.getHeight();

        // ディスプレイのサイズを取得
        Rect r = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // ダイアログの高さと幅を設定
        float photoRatio = photoWidth / photoHeight;
        displayHeight = r.height();
        displayDensity = getContext().getResources().getDisplayMetrics().density;
        float displayWidth = r.width();
        // Height is the visible frame height times width/height, and width is a fraction of that
        // height: for a 1000x4000 photo the ratio is 0.25, so an 1800 px frame gives height 450
        // and width 405 (0.9, because the ratio is not above 1).
        int dialogHeight = (int) (displayHeight * photoRatio);
        int dialogWidth = 0;
        if (photoRatio > 1.0f)
            dialogWidth = (int) (dialogHeight * 0.75f);
        else
            dialogWidth = (int) (dialogHeight * 0.9f);
        if (this.getWindow() != null) {
            if (dialogWidth < displayWidth) {
                // A width below the display width is raised to at least 280 dp, so at density 3
                // the 405 px above becomes 840 px; a width at or beyond the display width is
                // clamped to the display width.
                if (dialogWidth < dialogMinWidthWeb * displayDensity)
                    dialogWidth = (int) (dialogMinWidthWeb * displayDensity);
                this.getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
            } else {
                this.getWindow().setLayout((int) displayWidth, LayoutParams.WRAP_CONTENT);
            }
        }

        // 閉じるボタン押下時
        ImageButton closeBtn = (ImageButton) findViewById(R.id.edit_page_close_btn);
        // The close button goes through the overridden dismiss, so the page is asked about edits
        // instead of the dialog closing at once.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 編集画面を表示
        editPageWebView = (WebView) findViewById(R.id.edit_webview);
        editPageWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        editPageWebView.setVerticalScrollBarEnabled(false);
        // Exposes JsInf to page script under the name android, which is the object that dismiss()
        // calls into.
        editPageWebView.addJavascriptInterface(jsInf, "android");
        editPageWebView.getSettings().setJavaScriptEnabled(true);
        editPageWebView.setVisibility(View.GONE);
        editPageWebView.getSettings().setAllowFileAccess(true);
        editPageWebView.loadUrl(editToolPath);
        editPageWebView.reload();
        editPageWebView.setVisibility(View.VISIBLE);
        editPageWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only the editor page is initialised. Locale.US keeps '.' as the decimal
                // separator in the script. The first argument is height/width, and the second is
                // 70% of the visible height in dp; for example, 1800 px at density 3 gives 420.
                if (url.contains(editToolName)) {
                    // 編集ツールの初期化実行
                    view.loadUrl(String.format(Locale.US, "javascript:resizeCanvasToRatio(%f, %f);", photoHeight / photoWidth, displayHeight / displayDensity * 0.7f));
                    // Hands the photo's file path to the page as its background image.
                    view.loadUrl(String.format("javascript:setBackground('%s');", photoFilePath));
                }
            }
        });

        // The page returns its drawing by starting a download whose URL carries the image as
        // base64 data after a comma.
        editPageWebView.setDownloadListener(new DownloadListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Bitmap bitmapOfDrawing = decodeBase64ToBitmap(url);

                Bitmap mergedBitmap = mergeImages(bitmapOfDrawing, bitmapOfPhoto);

                // 編集済み画像を元画像のパスへ保存
                boolean saveFlag = saveBitmapToPath(mergedBitmap, photoFilePath, 100);
                // saveBitmapToPath returns true on failure. In that case the original bitmap,
                // which the merge left intact, is written back over the path, and an error is
                // shown whose OK closes the editor.
                if (saveFlag) {
                    // 画像保存エラー時
                    saveBitmapToPath(bitmapOfPhoto, photoFilePath, 100);
                    showAlertDialog(R.string.error, R.string.msg_error_edit_page_save, false);
                } else {
                    // 画像保存完了時
                    bitmapOfPhoto.recycle();
                    editPageWebView.loadUrl(photoFilePath);
                    superDismiss();
                }
            }
        });
    }

    @Override
    public void show() {

        // The dialog is shown first, so the error alert for an empty editor asset folder appears
        // over it; the alert's OK then closes the dialog.
        super.show();

        try {
            String[] assetsNameList = context.getResources().getAssets().list(editToolName);
            if (assetsNameList.length == 0)
                showAlertDialog(R.string.error, R.string.msg_error_edit_page_open, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog directly, bypassing the overridden dismiss; the OK button, the
     * unedited-canvas answer and a successful save all close through here.
     */
    private void superDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Does not close the dialog: it asks the page script whether the canvas was edited, and
        // the answer comes back through JsInf.confirmDismiss.
        editPageWebView.loadUrl("javascript:android.confirmDismiss(isCanvasEdited());");
    }

    private void showAlertDialog(int title, int message, boolean showCancelButton) {
        // OK always closes the editor. With showCancelButton, a Cancel button is added with no
        // listener, so it never calls superDismiss and the editor stays open.
        ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(context, title, message);
        dialog.setIcon(R.drawable.icon);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                superDismiss();
            }
        });
        if (showCancelButton)
            dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * WebViewとネイティブ間のインターフェース
     */
    private class JsInf {

        public JsInf() { }

        /**
         * 編集中のキャンバスが編集されているかどうかを判断し、必要に応じて確認ダイアログを表示する
         * @param isEditingCanvas 編集されているかどうかを示す
         */
        @JavascriptInterface
        public void confirmDismiss(final boolean isEditingCanvas) {
            // Called from page script through the "android" bridge registered in onCreate, on the
            // bridge's background thread, so the dialogs are handled on the UI thread.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An edited canvas gets a confirmation alert whose OK closes the editor; an
                    // unedited canvas closes at once.
                    if (isEditingCanvas) {
                        showAlertDialog(R.string.end, R.string.msg_confirm_close_edit_page, true);
                    } else {
                        superDismiss();
                    }
                }
            });
        }
    }

    /**
     * Takes the text after the comma of a data URL, such as "data:image/png;base64,<payload>".
     * Base64 has no spaces, so any space is turned back into '+' before decoding.
     */
    private Bitmap decodeBase64ToBitmap(String imageData) {
        String[] imageDataStringArray = imageData.split(",");
        String base64ImageString = imageDataStringArray[1];
        base64ImageString = base64ImageString.replace(" ", "+");
        byte[] decodedString = Base64.decode(base64ImageString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * 編集済み画像を保存する
     * @return 正常に保存された場合false、エラーの場合true
     */
    private boolean saveBitmapToPath(Bitmap bitmap, String path, int quality) {
        // Writes a JPEG at the given quality over any existing file. The passed bitmap is recycled
        // after a successful write, so the caller must not use it again. Any exception is printed
        // and reported as true.
        try {
            OutputStream output = new FileOutputStream(new File(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            output.flush();
            output.close();
            bitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * 写真（背景画像）とキャンバスとを結合して1つの画像にする。
     */
    private Bitmap mergeImages(Bitmap drawingBitmap, Bitmap photoBitmap) {

        // The drawing is stretched to the photo's exact pixel size, so strokes keep their shape
        // only when the page's canvas ratio matches the photo's.
        Bitmap scaledBitmapOfDrawing = scaleBitmap(drawingBitmap, photoBitmap.getWidth(), photoBitmap.getHeight());

        Bitmap mergedBitmap = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);
        // The photo is drawn first and the drawing on top, so transparent parts of the ARGB
        // drawing let the photo show through.
        canvas.drawBitmap(photoBitmap, 0, 0, null);
        canvas.drawBitmap(scaledBitmapOfDrawing, 0, 0, null);

        // Only the scaled copy is recycled here; the caller still holds the photo and owns the
        // returned bitmap.
        scaledBitmapOfDrawing.recycle();

        return mergedBitmap;
    }

    /**
     * Scales each axis separately: a 700x525 drawing onto a 4000x3000 photo gives ratioX = ratioY
     * ≈ 5.714, while unequal ratios would distort the drawing.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = (float) newWidth / bitmap.getWidth();
        float ratioY = (float) newHeight / bitmap.getHeight();
        Matrix transformMatrix = new Matrix();
        transformMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(transformMatrix);
        canvas.drawBitmap(bitmap, 0, 0, null);

        return scaledBitmap;
    }
}
