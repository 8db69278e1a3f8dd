/*
 * Builds an attachment input that offers three buttons (file picker, camera capture, gallery pick)
 * and, once a value is set, swaps them for a rounded label plus a clear button. Button clicks only
 * start activities through the hosting Activity with startActivityForResult, so the chosen file
 * comes back through that Activity, not through this view. completeAttach switches to the attached
 * look only when a non-empty value is already set. The clear button resets the value to null and
 * brings the buttons back. updateSizeChanged gives the buttons one shared width and picks the
 * visible layout from the current value.
 */
package oz.viewer.ui.df.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import oz.viewer.ui.df.DFUtils;

public class DFInputCompAttach extends DFInputCompView implements View.OnClickListener {
    private static final int DP_SPACE_16 = 16;

    private static final int DP_IMAGE_SIZE = 24;

    private static final int SP_TEXT_SIZE = 20;
    private static final int DP_PADDING = 12;

    public DFInputCompAttach(Context context, DFAttachInterface dfAttachInterface) {
        super(context, dfAttachInterface);
    }

    /**
     * Both layouts sit in contentsView, a FrameLayout, so only their visibility decides which one
     * the user sees; updateView is what toggles it.
     */
    private LinearLayout attachButtonsLayout;
    private LinearLayout attachCompleteLayout;
    private FrameLayout contentsView;

    private DFSelectItemView mBtnPDF;
    private DFSelectItemView mBtnCamera;
    private DFSelectItemView mBtnImage;
    private DFClearButton mResetButton;

    @Override
    protected void create(int widthMax, int heightMax) {
        getInterface().setStopNextSpeech(true);

        LinearLayout innerLayout;

        // Set Padding
        int padding5 = DFUtils.toDP(getContext(), 5);

        // Inner Layout
        innerLayout = new LinearLayout(getContext());
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setPadding(0, padding5, 0, padding5);

        // Contens View
        contentsView = new FrameLayout(getContext());

        // Attach Button Layout
        attachButtonsLayout = new LinearLayout(getContext());
        attachButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        attachButtonsLayout.setPadding(0, padding5, 0, padding5);

        attachCompleteLayout = new LinearLayout(getContext());
        attachCompleteLayout.setOrientation(LinearLayout.HORIZONTAL);
        attachCompleteLayout.setPadding(0, padding5, 0, padding5);

        int sizeDP = DFUtils.toDP(getContext(), DP_IMAGE_SIZE);

        // PDF Button
        mBtnPDF = new DFSelectItemView(getContext(), DFUtils.getImageDrawable(getContext(), 18));
        mBtnPDF.setImageViewSize(sizeDP);
        mBtnPDF.setText(getInterface().getBtnPDFResource());
        mBtnPDF.setOnClickListener(this);
        mBtnPDF.setOnTouchListener(DFOnTouchListener);

        // Camera Button
        mBtnCamera = new DFSelectItemView(getContext(), DFUtils.getImageDrawable(getContext(), 19));
        mBtnCamera.setImageViewSize(sizeDP);
        mBtnCamera.setText(getInterface().getBtnCameraResource());
        mBtnCamera.setOnClickListener(this);
        mBtnCamera.setOnTouchListener(DFOnTouchListener);

        // Gallery Button
        mBtnImage = new DFSelectItemView(getContext(), DFUtils.getImageDrawable(getContext(), 20));
        mBtnImage.setImageViewSize(sizeDP);
        mBtnImage.setText(getInterface().getBtnGalleryResource());
        mBtnImage.setOnClickListener(this);
        mBtnImage.setOnTouchListener(DFOnTouchListener);

        // Outlined pill behind the attached text: a 3px white stroke over a transparent fill, with
        // a large 100px corner radius to round the ends.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(3, 0xFFFFFFFF);
        gd.setColor(Color.TRANSPARENT);
        gd.setCornerRadius(100f);

        // Attached text
        int paddingDP = DFUtils.toDP(getContext(), DP_PADDING);
        TextView text = new TextView(getContext());
        text.setText(getInterface().getTextAfterInput());
        text.setTextSize(SP_TEXT_SIZE);
        text.setTextColor(Color.WHITE);
        text.setBackground(gd);
        text.setPadding(paddingDP, paddingDP, paddingDP, paddingDP);

        // Reset Button
        mResetButton = new DFClearButton.Builder(attachCompleteLayout)
                .setOnClickListener(this)
                .setSizeDP(DP_CLEAR_BTN_M)
                .setLayoutMarginLeftDP(DP_SPACE_16)
                .create();

        attachButtonsLayout.addView(mBtnPDF);
        attachButtonsLayout.addView(mBtnCamera);
        attachButtonsLayout.addView(mBtnImage);

        attachCompleteLayout.addView(text);
        attachCompleteLayout.addView(mResetButton);

        // Align left, vertically centered
        attachCompleteLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Add to  "attach completed" view
        contentsView.addView(attachButtonsLayout);
        contentsView.addView(attachCompleteLayout);
        innerLayout.addView(contentsView);

        // The confirm button goes below the frame in the vertical inner layout, so it stays in
        // place whichever layout is showing.
        innerLayout.addView(createConfirmBtn(innerLayout));

        // add to root layout
        addView(innerLayout);
    }

    private void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");


        Intent chooser = Intent.createChooser(intent, "Choose a file");
        // This assumes the view's Context is an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity)getContext();
        activity.startActivityForResult(chooser, 13201);
    }

    /**
     * Casts the stored interface to the attach-specific type that the constructor takes, so the
     * label getters below are reachable.
     */
    private DFAttachInterface getInterface() {
        return (DFAttachInterface) getDFInterface();
    }

    /**
     * Prepares an empty file in the app's external pictures folder and asks a camera app to write
     * the photo into it.
     */
    private void imageCapture() {
        File sdCard = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!sdCard.exists()) {
            sdCard.mkdirs();
        }

        // The fixed name means every capture reuses the same path. Any earlier file is deleted
        // first so that createNewFile starts from an empty file.
        File tmpImageFile = new File(sdCard, "OZ_TMP_IMAGE");
        if (tmpImageFile.exists()) {
            tmpImageFile.delete();
        }

        try {
            tmpImageFile.createNewFile();
            // deleteOnExit only removes the file when the JVM exits, so the photo stays available
            // for the rest of the run.
            tmpImageFile.deleteOnExit();
        } catch (IOException e) {
            // Setting the file to null marks the failure, so no camera intent is sent and the else
            // branch logs it instead.
            tmpImageFile = null;
            e.printStackTrace();
        }

        if (tmpImageFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // From SDK 24 on, the camera app gets a content URI: a file URI throws when it starts.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", tmpImageFile)
                    : Uri.fromFile(tmpImageFile));
            // This grant lets the camera app write through the content URI, which it could not
            // otherwise open for writing.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Activity activity = (Activity) getContext();
            activity.startActivityForResult(intent, 13202);
        }
        else {
            Log.e("OZViewer", "invalid path");
        }
    }

    @Override
    protected void updateInternal(boolean photoShowflag) {
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so each button reports its natural width. The widest
     * one sets the width for all three so they line up; for example, widths 180, 240 and 210 give
     * 240 to each.
     */
    @Override
    protected void updateSizeChanged(int width, int height) {

        DFSelectItemView[] btns = { mBtnPDF, mBtnCamera, mBtnImage };
        int maxWidth = 0;
        for(int i = 0; i < btns.length; i++) {

            btns[i].measure(0, 0);
            maxWidth = Math.max(btns[i].getMeasuredWidth(), maxWidth);
        }

        // One params object is shared by the three buttons, so a later change to it affects all of
        // them.
        LinearLayout.LayoutParams lp
                = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DFUtils.toDP(getContext(), 10);

        mBtnPDF.setLayoutParams(lp);
        mBtnCamera.setLayoutParams(lp);
        mBtnImage.setLayoutParams(lp);

        // A null value or an empty string shows the choice buttons; anything else shows the
        // attached label.
        if(getValue() == null || getValue().toString().isEmpty()) {
            updateView(false);
        } else {
            updateView(true);
        }
    }

    /**
     * Keeps a single highlighted button by clearing all three before marking the clicked one.
     */
    private void selectView(View view) {
        mBtnPDF.setSelected(false);
        mBtnCamera.setSelected(false);
        mBtnImage.setSelected(false);
        view.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return ;
        }

        if (view instanceof DFSelectItemView) {
            if (view == mBtnPDF ) {
                chooseFile();
            } else if (view == mBtnCamera) {
                imageCapture();
            } else if (view == mBtnImage) {
                showGallery();
            }
            // The highlight is set at click time, before and regardless of whether the launched
            // activity returns a result.
            selectView(view);
        }
        else if (view instanceof DFClearButton) {

            if (view == mResetButton) {

                // Clearing the value first means a later updateSizeChanged also keeps the buttons
                // shown.
                setValue(null);
                updateView(false);
            }
        }
    }

    public void showGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        Activity activity = (Activity)getContext();
        activity.startActivityForResult(Intent.createChooser(intent, "Select picture"), 13203);
    }

    /**
     * This only moves forward to the attached state; with an empty value it leaves the current
     * view unchanged.
     */
    public void completeAttach() {

        if(getValue() != null && !getValue().toString().isEmpty()) {
            updateView(true);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden layout measured, so the frame keeps its size
     * when the two layouts swap.
     */
    private void updateView(boolean attachCompleted) {

        if (attachCompleted) {
            attachButtonsLayout.setVisibility(View.INVISIBLE);
            attachCompleteLayout.setVisibility(View.VISIBLE);
        }
        else {
            attachButtonsLayout.setVisibility(View.VISIBLE);
            attachCompleteLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The host supplies the three button labels and the text shown after an attachment.
     */
    public interface DFAttachInterface extends DFInputCompInterface {
        String getBtnPDFResource();
        String getBtnCameraResource();
        String getBtnGalleryResource();
        String getTextAfterInput();
    }
}
