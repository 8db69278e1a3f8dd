/*
 * Provides a per-page drawing overlay for a content viewer: a TouchDrawView for pen, marker and
 * eraser strokes, with a palette of tool, save, clear and page buttons on top. Paints start from
 * the stored marking settings (setting ids 0, 1 and 2 map to modes 0, 1 and 2) and can be changed
 * through a colour picker that also persists them. While a meeting is sendable, each local stroke
 * event and each CLEAR, SAVE or END action is sent over MeetingManager, with coordinates scaled to
 * page pixels. Strokes received from the meeting come in through drawRemoteMarkig, which switches
 * the local tool to match before replaying them. Closing always ends in OnMarkingListener.close,
 * after an optional save of the bitmap to file.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.client.json.MarkingJson;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.MarkingSettingDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.abook.abv.bl.logic.MarkingLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.helper.ContentMarkingFileHelper;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.Interface.MovePageInterface;
import jp.ralnovio.abook.abv.ui.Interface.UnAuthorizedContentListener;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.dialog.ContentColorPickerView;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;

import org.json.adf.JSONObject;

public class MarkingLayout extends RelativeLayout{
    private static final String TAG = "MarkingLayout";
    private TouchDrawView touchDrawView;
    /**
     * One Paint per tool; each is reused and changed in place, so TouchDrawView draws with
     * whatever values the last init or setter left here.
     */
    private Paint penPaint, markerPaint, eraserPaint;
    private MarkingLogic markingLogic = AbstractLogic.getLogic(MarkingLogic.class);
    private AlertDialog alertDialog = null;
    private View palette;
    private ImageButton penButton, markerButton, eraserButton;
    private ImageButton btnPallete;
    /**
     * paletteVisible records the caller's show/hide choice for the whole palette button, while
     * isOpenPalette records whether the button's two item rows are expanded.
     */
    private boolean paletteVisible = true,allClearFlag = false,isOpenPalette = true;
    private ContentDto contentDto;
    private Activity context;
    private int pageNum;
    /**
     * Page size in page pixels, used when saving the bitmap and, for the width, when scaling
     * outgoing coordinates in sendJson.
     */
    private int pageWidth;
    public ZoomRelativeLayout.ViewMargin margin;
    private LinearLayout linearPaletteItems1,linearPaletteItems2;
    private ContentMarkingFileHelper contentMarkingFileHelper = new ContentMarkingFileHelper();
    private MeetingManager meetingManager;
    /**
     * Read only in saveToFile, where it allows the meeting auto-save for a subscriber; the SAVE
     * message's share value comes from the preference of the same name instead.
     */
    public boolean chairmanMarkingShareFlag = false;
    private UnAuthorizedContentListener unAuthorizedContentListener;
    private MovePageInterface movePageListener;
    private int pageHeight;
    private OnMarkingListener markingListener;

    public MarkingLayout(Context context) {
        super(context);
    }

    public MarkingLayout(Context context, ContentDto content, int page, int width, int height, ZoomRelativeLayout.ViewMargin margin, ContentLogic contentLogic, OnMarkingListener listener) {
        super(context);
        this.context = (Activity) context;
        contentDto = content;
        pageNum = page;
        pageWidth = width;
        pageHeight = height;
        markingListener = listener;
        this.margin = margin;
        meetingManager = MeetingManager.getInstance();

        List<MarkingSettingDto> list = markingLogic.getMarkingSettingList();
        penPaint = new Paint();
        markerPaint = new Paint();
        eraserPaint = new Paint();
        // The alpha is fixed here rather than taken from the setting: pen is opaque (255) and
        // marker is about half transparent (127). Ids other than 0, 1 or 2 are ignored, leaving
        // that Paint at its defaults.
        for(MarkingSettingDto markingSetting : list) {
            if(markingSetting.markingSettingId == 0) {
                initPenPaint(markingSetting.color, markingSetting.width, 255);
            } else if(markingSetting.markingSettingId == 1) {
                initMarkerPaint(markingSetting.color, markingSetting.width, 127);
            } else if(markingSetting.markingSettingId == 2) {
                initEraserPaint(markingSetting.color, markingSetting.width);
            }
        }
        //描画するview
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        // loadFromFile may return null when reading fails; the callback fires for every local draw
        // event but only reaches the meeting while it is sendable.
        touchDrawView = new TouchDrawView(context, loadFromFile(), new TouchDrawView.OnDrawMarkingListener() {
            @Override
            public void onDrawMarking(int drawAction, float pointX, float pointY) {
                if(meetingManager.isSendable()) {
                    sendJson(drawAction, pointX, pointY);
                }
            }
        });
        addView(touchDrawView, params);
        // The palette must exist before setReadOnly and setPenMode run, because both touch its
        // views and buttons.
        craetePalette();
        // Read-only only when subscribed to a meeting that is not paused, which is the same case
        // in which onTouchEvent lets touches pass to the parent.
        setReadOnly(!meetingManager.isSubscribed() || meetingManager.isPaused() ? false : true);
        setPenMode();
    }

    public void setUnAuthorizedContentListener(UnAuthorizedContentListener listener) {
        this.unAuthorizedContentListener = listener;
    }

    public void setMovePageListener(MovePageInterface listener) {
        this.movePageListener = listener;
    }

    public void setReadOnly(boolean isReadOnly) {
        if(isReadOnly) {
            touchDrawView.drawable = false;
            palette.setVisibility(View.INVISIBLE);
        } else {
            touchDrawView.drawable = true;
            palette.setVisibility(View.VISIBLE);
            // Turning editing back on reloads the stored settings, so paint changes applied by
            // drawRemoteMarkig are replaced and the pen becomes the active tool.
            List<MarkingSettingDto> list = markingLogic.getMarkingSettingList();
            for(MarkingSettingDto markingSetting : list) {
                if(markingSetting.markingSettingId == 0) {
                    initPenPaint(markingSetting.color, markingSetting.width, 255);
                } else if(markingSetting.markingSettingId == 1) {
                    initMarkerPaint(markingSetting.color, markingSetting.width, 127);
                } else if(markingSetting.markingSettingId == 2) {
                    initEraserPaint(markingSetting.color, markingSetting.width);
                }
            }
            setPenMode();
        }
    }

    private void craetePalette() {
        // 描画の方法選択ボタン
        palette = context.getLayoutInflater().inflate(R.layout.marking, null);
        addView(palette);
        linearPaletteItems1 = (LinearLayout) findViewById(R.id.linear_palette_items1);
        linearPaletteItems2 = (LinearLayout) findViewById(R.id.linear_palette_items2);
        btnPallete = (ImageButton) findViewById(R.id.btn_palette);
        btnPallete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changePaletteSize();
            }
        });
        penButton = (ImageButton) findViewById(R.id.radio_btn_pen);
        penButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tool that is already active opens its colour and width picker;
                // tapping another tool only switches to it.
                if (touchDrawView.mode == 0) {
                    showColorPickerDialog(0);
                } else {
                    setPenMode();
                }
            }
        });
        markerButton = (ImageButton) findViewById(R.id.radio_btn_marker);
        markerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchDrawView.mode == 1) {
                    showColorPickerDialog(1);
                } else {
                    setMarkerMode();
                }
            }
        });
        eraserButton = (ImageButton) findViewById(R.id.radio_btn_eraser);
        eraserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchDrawView.mode == 2) {
                    showColorPickerDialog(2);
                } else {
                    setEraserMode();
                }
            }
        });
        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不正なコンテンツの場合
                if (contentDto.isUnAuthorizedContent) {
                    // Relies on setUnAuthorizedContentListener having been called; nothing is
                    // saved or closed in this case.
                    unAuthorizedContentListener.unAuthorizedContentNotification(getResources().getString(R.string.marking_unusable));
                    return;
                }
                saveClose();
            }
        });
        Button btnNotSave = (Button) findViewById(R.id.btn_end);
        btnNotSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notSaveClose();
            }
        });
        Button btnClear = (Button) findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        Button nextPageButton = (Button) findViewById(R.id.nextPage);
        nextPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page buttons forward to the listener given by setMovePageListener.
                movePageListener.nextPage();
            }
        });
        Button backPageButton = (Button) findViewById(R.id.backPage);
        backPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                movePageListener.backPage();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 親のonTouchEventを停止させる
        return !meetingManager.isSubscribed() || meetingManager.isPaused();
    }

    private void initPenPaint(int color, int width, int alpha) {
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setColor(color);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(width);
        // setAlpha runs after setColor, so the given alpha replaces whatever alpha the stored
        // colour carried.
        penPaint.setAlpha(alpha);
        // Clearing the transfer mode makes strokes paint normally over the bitmap.
        penPaint.setXfermode(null);
    }

    private void initPenPaint(int r, int g, int b, int width, int alpha) {
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(width);
        // Used for remote strokes, where colour channels and alpha arrive separately.
        penPaint.setARGB(alpha, r, g, b);
        penPaint.setXfermode(null);
    }

    private void initMarkerPaint(int color, int width, int alpha) {
        markerPaint.setAntiAlias(true);
        markerPaint.setDither(true);
        markerPaint.setColor(color);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        // Unlike the pen and eraser, the marker uses square stroke ends.
        markerPaint.setStrokeCap(Paint.Cap.SQUARE);
        markerPaint.setStrokeWidth(width);
        markerPaint.setAlpha(alpha);
        markerPaint.setXfermode(null);
    }

    private void initMarkerPaint(int r, int g, int b, int width, int alpha) {
        markerPaint.setAntiAlias(true);
        markerPaint.setDither(true);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setStrokeCap(Paint.Cap.SQUARE);
        markerPaint.setStrokeWidth(width);
        markerPaint.setARGB(alpha, r, g, b);
        markerPaint.setXfermode(null);
    }

    private void initEraserPaint(int color, int width) {
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setColor(color);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(width);
        eraserPaint.setAlpha(0xff);
        // With CLEAR the stroke wipes bitmap pixels to transparent whatever its colour, so only
        // the width matters visually.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); //透明を許可
    }

    private void initEraserPaint(int r, int g, int b, int width) {
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(width);
        eraserPaint.setARGB(0xff, r, g, b);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); //透明を許可
    }

    private void setPenMode() {
        penButton.setImageResource(R.drawable.icon_pen_on);
        markerButton.setImageResource(R.drawable.icon_marker_off);
        eraserButton.setImageResource(R.drawable.icon_eraser_off);
        // The second argument is the mode number that sendJson sends as "mode" and the buttons
        // compare against.
        touchDrawView.setPaint(penPaint, 0);
    }

    private void setMarkerMode() {
        penButton.setImageResource(R.drawable.icon_pen_off);
        markerButton.setImageResource(R.drawable.icon_marker_on);
        eraserButton.setImageResource(R.drawable.icon_eraser_off);
        touchDrawView.setPaint(markerPaint, 1);
    }

    private void setEraserMode() {
        penButton.setImageResource(R.drawable.icon_pen_off);
        markerButton.setImageResource(R.drawable.icon_marker_off);
        eraserButton.setImageResource(R.drawable.icon_eraser_on);
        touchDrawView.setPaint(eraserPaint, 2);
    }

    private void notSaveClose() {
        if(meetingManager.isSendable()) {
            JSONObject json = new JSONObject();
            json.put("action", "END");
            // The END message goes out before the listener closes this layout, so the meeting is
            // told even though nothing is saved.
            meetingManager.sendWs("marking", contentDto.contentId , pageNum, null, json);
        }
        markingListener.close();
    }

    public void saveClose(){
        // allClearButtonが押されていた場合
        if(allClearFlag) {
            // Deleting every marking file for the content happens before saveToFile, so the
            // current page's new file is not removed.
            allFileDelete();
        }

        saveToFile();

        if(meetingManager.isSendable()) {
            JSONObject json = new JSONObject();
            json.put("action", "SAVE");

            // 共有モード
            if (Boolean.valueOf(PreferenceUtil.get(getContext(), "chairmanMarkingShareFlag", false))) {
                json.put("share", 1);
            } else {
                json.put("share", 0);
            }
            meetingManager.sendWs("marking", contentDto.contentId , pageNum, null, json);
        }
        markingListener.close();
    }

    private void saveToFile(){
        try{
            // 保存処理
            contentMarkingFileHelper.saveMarkingFile(context, contentDto.contentId, pageNum, pageWidth, pageHeight, touchDrawView.mBitmap);

            ABVToastUtil.showMakeText(context, String.format(context.getResources().getString(R.string.save_success), ""), Toast.LENGTH_SHORT);

            boolean autoSaveFlag = Boolean.valueOf(PreferenceUtil.get(getContext(), "meetingMarkingAutoSaveFlag", false));
            // 進行中の場合
            if ((meetingManager.isSendable() && autoSaveFlag) ||
                    (meetingManager.isSubscribed() && chairmanMarkingShareFlag && autoSaveFlag)) {
                // If this call throws, the first success toast has already been shown before the
                // failure toast.
                contentMarkingFileHelper.saveMarkingOnMeeting(contentDto.contentId, pageNum);

                // "saved"
                ABVToastUtil.showMakeText(context, String.format(context.getResources().getString(R.string.save_success), ""), Toast.LENGTH_SHORT);
            }
        }catch(Exception e) {
            Logger.e("Exception", e.toString());

            ABVToastUtil.showMakeText(context, String.format(context.getResources().getString(R.string.save_fail), ""), Toast.LENGTH_SHORT);
        }
    }

    public void clear() {
        // Only the drawing is wiped; saved files stay until a save or delete runs.
        touchDrawView.clear();

        if(meetingManager.isSendable()) {
            JSONObject json = new JSONObject();
            json.put("action", "CLEAR");
            meetingManager.sendWs("marking", contentDto.contentId , pageNum, null, json);
        }
    }

    private Bitmap loadFromFile() {
        Bitmap contentBitmap = null;

        try{
            contentBitmap = contentMarkingFileHelper.getMarkingFile(contentDto.contentId, pageNum);
        }catch(Exception e) {
            Logger.e("Exception", e.toString());

            ABVToastUtil.showMakeText(context, String.format(context.getResources().getString(R.string.load_fail), ""), Toast.LENGTH_SHORT);
        }

        // Null when reading failed, after the load-failure toast has been shown.
        return contentBitmap;
    }

    private void allFileDelete() {
        try{
            contentMarkingFileHelper.deleteMarkingFile(contentDto.contentId);
        }catch(Exception e){
            Logger.e("Exception", e.toString());

            // On failure the toast shows the clear string and saving continues.
            ABVToastUtil.showMakeText(context, context.getResources().getString(R.string.clear), Toast.LENGTH_SHORT);
        }
    }

    public void setTouchDrawViewMargin(ZoomRelativeLayout.ViewMargin margin){
        // Margins are changed on the existing params object; the public margin field, which
        // sendJson uses for scaling, is left as is.
        LayoutParams params = (LayoutParams)touchDrawView.getLayoutParams();
        params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
    }

    /**
     * type follows the mode numbers 0 pen, 1 marker, 2 eraser; any other value changes nothing.
     */
    public void setPaintColor(int c, int type) {
        if(type == 0) {
            setColor(penPaint, c);
        } else if(type == 1) {
            setColor(markerPaint, c);
        } else if(type == 2) {
            setColor(eraserPaint, c);
        }
    }

    private void setColor(Paint paint, int c) {
        // Paint.setColor would also replace alpha, so the old alpha is put back: marker alpha 127
        // with colour 0xFFFF0000 gives 0x7FFF0000.
        int a = paint.getAlpha();
        paint.setColor(c);
        paint.setAlpha(a);
    }

    public int getPaintColor(int type) {
        if(type == 0) {
            return penPaint.getColor();
        } else if(type == 1) {
            return markerPaint.getColor();
        } else if(type == 2) {
            return eraserPaint.getColor();
        }
        // Unknown types yield 0, as does getPaintStrokeWidth, whose float widths are truncated to
        // int.
        return 0;
    }

    public void setPaintStrokeWidth(int width, int type) {
        if(type == 0) {
            penPaint.setStrokeWidth(width);
        } else if(type == 1) {
            markerPaint.setStrokeWidth(width);
        } else if(type == 2) {
            eraserPaint.setStrokeWidth(width);
        }
    }

    public int getPaintStrokeWidth(int type) {
        if(type == 0) {
            return (int)penPaint.getStrokeWidth();
        } else if(type == 1) {
            return (int)markerPaint.getStrokeWidth();
        } else if(type == 2) {
            return (int)eraserPaint.getStrokeWidth();
        }
        return 0;
    }

    private void showColorPickerDialog(int type) {
        int size = getPaintStrokeWidth(type);
        // The picker gets an opaque colour, so the marker's 127 alpha is not shown; setColor keeps
        // it when the choice is applied.
        int color = getPaintColor(type) | 0xFF000000;

        ABookAlertDialog alert = AlertDialogUtil.createABookAlertDialog(context);

        final ContentColorPickerView colorPicker = new ContentColorPickerView();
        alert.setView(colorPicker.createColorPickerView(context, type, size, color));
        alert.setNegativeButton(R.string.cancel, null);
        alert.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                int dialogSize = colorPicker.getPenSize();
                int dialogColor = colorPicker.getColor();
                // The type comes back from the picker rather than from the argument, and width and
                // colour are applied before being stored.
                int dialogType = colorPicker.getType();
                setPaintStrokeWidth(dialogSize, dialogType);
                setPaintColor(dialogColor, dialogType);

                try {
                    markingLogic.updateMarkingSetting(dialogType, dialogColor, dialogSize);
                } catch (Exception e) {
                    // A failure to persist is only logged; the new paint values stay in effect for
                    // this layout.
                    Logger.e("Marking", e.toString());
                }
            }
        });
        showAlertDialog(alert);
    }

    public void setPaletteVisible(boolean isVisible) {
        paletteVisible = isVisible;
        if(isVisible) {
            btnPallete.setVisibility(View.VISIBLE);
            openPalette();
        } else {
            btnPallete.setVisibility(View.GONE);
            // Hiding removes the button from layout and collapses its item rows; showing always
            // expands them again.
            closePalette();
        }
    }

    public boolean getPaletteVisible() {
        return paletteVisible;
    }

    public interface OnMarkingListener {
        public void close();
    }

    public void showSaveDialog() {
        // With no edits there is nothing to keep, so the layout closes without asking; the cancel
        // choice leaves marking open.
        if (touchDrawView.editFlg) {
            ABookAlertDialog alert = AlertDialogUtil.createAlertDialog(context, R.string.end);
            alert.setPositiveButton(R.string.save_end, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    saveClose();
                }
            });
            alert.setNeutralButton(R.string.not_save_end, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    notSaveClose();
                }
            });
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });
            showAlertDialog(alert);
        } else {
            notSaveClose();
        }
    }

    private void changePaletteSize() {
        if (isOpenPalette) {
            closePalette();
        } else {
            openPalette();
        }
    }

    private void openPalette() {
        isOpenPalette = true;
        btnPallete.setImageResource(R.drawable.icon_palette_on);
        linearPaletteItems1.setVisibility(View.VISIBLE);
        linearPaletteItems2.setVisibility(View.VISIBLE);
    }

    private void closePalette() {
        isOpenPalette = false;
        btnPallete.setImageResource(R.drawable.icon_palette_off);
        linearPaletteItems1.setVisibility(View.GONE);
        linearPaletteItems2.setVisibility(View.GONE);
    }

    private void showAlertDialog(AlertDialog alert) {
        // Dialog が表示されている場合は閉じる
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Dialog を表示する
        alertDialog = alert;
        alertDialog.show();
    }

    private synchronized void sendJson(int drawAction, float pointX, float pointY) {
        // Converts view pixels to page pixels using the drawable width, the view width minus both
        // side margins. Example: pageWidth 1000, view width 600, margins 50 and 50 give 1000 / 500
        // = 2.0.
        float rate = pageWidth / (float)(getWidth() - margin.left - margin.right);

        JSONObject json = new JSONObject();
        json.put("action", "DRAW");
        json.put("drawAction", drawAction);
        // drawAction 0 also carries the stroke style, with the width scaled by the same rate, so
        // the receiver can set up its paint first.
        if(drawAction == 0) {
            json.put("mode", touchDrawView.mode);
            json.put("width", touchDrawView.mPaint.getStrokeWidth()* rate);
            json.put("alpha", touchDrawView.mPaint.getAlpha());
            json.put("red", Color.red(touchDrawView.mPaint.getColor()));
            json.put("green", Color.green(touchDrawView.mPaint.getColor()));
            json.put("blue", Color.blue(touchDrawView.mPaint.getColor()));
        }
        // drawAction 1 carries no point; otherwise x and y are scaled by the width-based rate and
        // rounded to nearest, e.g. 123.4 * 2.0 + 0.5 = 247.3 gives 247.
        if(drawAction != 1) {
            json.put("x", (int) ((pointX) * rate + 0.5));
            json.put("y", (int) ((pointY) * rate + 0.5));
        }
        meetingManager.sendWs("marking", contentDto.contentId , pageNum, null, json);
    }

    /**
     * synchronized with sendJson, so an incoming stroke and an outgoing one on this layout do not
     * run at the same time.
     */
    public synchronized void drawRemoteMarkig(MarkingJson json) {
        if(json.drawAction == 0) {
            switch (json.mode) {
                // default sits before case 0, so any unknown mode is drawn with the pen.
                default:
                case 0:
                    initPenPaint(json.red, json.green, json.blue, json.width, json.alpha);
                    // Switching mode here also changes the local active tool and its button icons
                    // to the remote one.
                    setPenMode();
                    break;
                case 1:
                    initMarkerPaint(json.red, json.green, json.blue, json.width, json.alpha);
                    setMarkerMode();
                    break;
                case 2:
                    initEraserPaint(json.red, json.green, json.blue, json.width);
                    setEraserMode();
                    break;
            }
        }
        // Points are passed through as received; invalidate then redraws the view with the new
        // stroke.
        touchDrawView.remoteDrawMarking(json.drawAction, json.pointX, json.pointY);
        touchDrawView.invalidate();
    }

    public void setBackPageStatus(boolean isValid) {
        // Enables or disables the back button; setNextPageStatus does the same for the next
        // button.
        findViewById(R.id.backPage).setEnabled(isValid);
    }

    public void setNextPageStatus(boolean isValid) {
        findViewById(R.id.nextPage).setEnabled(isValid);
    }

}
