/*
 * Backs the history navigation list by turning the data held by a HistoryNavigationManager into a
 * flat list of row items, then rendering, selecting and previewing them. The mode field chooses
 * between a list of revisions and a page-grouped list of components for the selected revision.
 * update() rebuilds mItems from the manager and runs inside both notify methods, so a mode change
 * takes effect only after a notify. Taps reach onClick, including those forwarded by the gesture
 * listener in mTouchListener. They change the manager's selection, or open a preview of a
 * component's stored value in a dialog or an external viewer.
 */
package oz.viewer.ui.history.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;
import oz.viewer.ui.history.HistoryNavigationCompData;
import oz.viewer.ui.history.HistoryNavigationData;
import oz.viewer.ui.history.HistoryNavigationManager;
import oz.viewer.ui.history.HistoryNavigationUtil;

public class Adapter extends BaseAdapter implements View.OnClickListener {
    private HistoryNavigationManager mManager;
    private AdapterClickListener mListener;
    /**
     * One of the four MODE_ constants; the tablet and phone revision modes build the same rows and
     * differ only in how onClick treats a repeated tap.
     */
    private int mMode;
    /**
     * Rows shown by the list, holding Item subclasses; rebuilt from scratch by update(), so it is
     * never edited in place.
     */
    private ArrayList mItems;
    private static final int MODE_REVISION_TABLET = 0;
    private static final int MODE_REVISION_PHONE = 1;
    private static final int MODE_COMP_SIMPLE = 2;
    private static final int MODE_COMP_DETAIL = 3;
    /**
     * Leading-byte signature compared against attachment bytes in onBtnClick; a full match sends
     * the data to an external viewer as application/pdf instead of decoding it as an image.
     */
    private static final byte[] MAGIC_NUMBER_PDF = {37, 80, 68, 70, 45};
    /**
     * Touch listener bound to this adapter; its single-tap handling calls back into onClick with
     * the touched view.
     */
    CustomSimpleOnGestureListener mTouchListener = new CustomSimpleOnGestureListener(this);

    /**
     * Inflates a gzip byte array through a 32-byte buffer. It returns null for null input, for a
     * stream that inflates to zero bytes, and when reading throws an Exception, because result is
     * only assigned after the whole stream has been read.
     */
    private static byte[] decompress(byte[] data) {
        byte[] result = null;
        if (data != null) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            GZIPInputStream gzipInputStream = null;
            try {
                try {
                    gzipInputStream = new GZIPInputStream(inputStream, 32);
                    byte[] buf = new byte[32];
                    while (true) {
                        int bytesRead = gzipInputStream.read(buf);
                        if (bytesRead == -1) {
                            break;
                        }
                        outputStream.write(buf, 0, bytesRead);
                    }
                    // An empty result is reported as null rather than as a zero-length array, so
                    // callers only need a null check.
                    if (outputStream.size() > 0) {
                        result = outputStream.toByteArray();
                    }
                    if (gzipInputStream != null) {
                        try {
                            gzipInputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e2) {
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e3) {
                        }
                    }
                } catch (Exception e4) {
                    // Read failures such as a bad gzip header are swallowed here, leaving result
                    // null.
                    if (gzipInputStream != null) {
                        try {
                            gzipInputStream.close();
                        } catch (IOException e5) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e6) {
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e7) {
                        }
                    }
                }
            } catch (Throwable th) {
                if (gzipInputStream != null) {
                    try {
                        gzipInputStream.close();
                    } catch (IOException e8) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e9) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e10) {
                    }
                }
                // Only non-Exception throwables get this far; the streams are closed and the error
                // is rethrown to the caller.
                throw th;
            }
        }
        return result;
    }

    /**
     * Starts in tablet revision mode with no rows; nothing is listed until a notify calls
     * update().
     */
    public Adapter(HistoryNavigationManager manager) {
        this.mManager = manager;
        this.mItems = new ArrayList();
        setRevisionTabletMode();
    }

    /**
     * The mode setters only store the mode; call notifyDataSetChanged or notifyDataSetInvalidated
     * afterwards to rebuild the rows.
     */
    public void setRevisionTabletMode() {
        this.mMode = MODE_REVISION_TABLET;
    }

    public void setRevisionPhoneMode() {
        this.mMode = MODE_REVISION_PHONE;
    }

    public void setCompSimpleMode() {
        this.mMode = MODE_COMP_SIMPLE;
    }

    public void setCompDetailMode() {
        this.mMode = MODE_COMP_DETAIL;
    }

    private boolean isMode(int mode) {
        return this.mMode == mode;
    }

    public boolean isRevisionTabletMode() {
        return isMode(MODE_REVISION_TABLET);
    }

    public boolean isRevisionPhoneMode() {
        return isMode(MODE_REVISION_PHONE);
    }

    public boolean isCompSimpleMode() {
        return isMode(MODE_COMP_SIMPLE);
    }

    public boolean isCompDetailMode() {
        return isMode(MODE_COMP_DETAIL);
    }

    /**
     * Rebuilds mItems for the current mode. Revision modes add one RevisionItem per revision in
     * manager order. Component modes add nothing until a revision is selected; after that, each
     * page gets a section header followed by one CompItem per distinct z-order on that page.
     */
    public void update() {
        this.mItems.clear();
        switch (this.mMode) {
            case MODE_REVISION_TABLET:
            case MODE_REVISION_PHONE:
                for (int i = 0; i < this.mManager.getRevisionSize(); i++) {
                    int padding = i;
                    HistoryNavigationData item = this.mManager.getRevision(padding);
                    this.mItems.add(new RevisionItem(this, this.mManager, item));
                }
                return;
            case MODE_COMP_SIMPLE:
            case MODE_COMP_DETAIL:
                if (this.mManager.getSelectedRevision() >= 0) {
                    boolean useMostRecentVersion = this.mMode == MODE_COMP_SIMPLE;
                    ArrayList items = this.mManager.getItems();
                    ArrayList displayItems = new ArrayList();
                    // Components are filtered by version: if the selected revision has version 3,
                    // items of versions 1, 2 and 3 stay and an item of version 4 is dropped.
                    int selectedRevisionVersion = this.mManager.getRevision(this.mManager.getSelectedRevision()).getRevisionVersion();
                    for (int i2 = 0; i2 < items.size(); i2++) {
                        int padding2 = i2;
                        HistoryNavigationCompData item2 = (HistoryNavigationCompData) items.get(padding2);
                        if (item2.version <= selectedRevisionVersion) {
                            displayItems.add(item2);
                        }
                    }
                    // Simple mode keeps one item per z-order, the first that
                    // findItemsByUniqueZOrder returns; detail mode keeps every version, so a
                    // CompItem may then hold several items.
                    if (useMostRecentVersion) {
                        ArrayList recentItems = new ArrayList();
                        SparseIntArray uniqueZOrders = HistoryNavigationManager.getItemUniqueZOrders(displayItems);
                        for (int i3 = 0; i3 < uniqueZOrders.size(); i3++) {
                            int padding3 = i3;
                            ArrayList sameZOrders = HistoryNavigationManager.findItemsByUniqueZOrder(displayItems, uniqueZOrders.keyAt(padding3));
                            recentItems.add(sameZOrders.get(0));
                        }
                        displayItems = recentItems;
                    }
                    // SparseIntArray keeps its keys in ascending order, so pages and z-orders come
                    // out sorted by number.
                    SparseIntArray pages = HistoryNavigationManager.getItemPages(displayItems);
                    for (int i4 = 0; i4 < pages.size(); i4++) {
                        int padding4 = i4;
                        int pageNo = pages.keyAt(padding4);
                        this.mItems.add(new CompPageSectionItem(this, this.mManager, pageNo));
                        ArrayList pageItems = HistoryNavigationManager.findItemsByPage(displayItems, pageNo);
                        SparseIntArray uniqueZOrders2 = HistoryNavigationManager.getItemUniqueZOrders(pageItems);
                        for (int i5 = 0; i5 < uniqueZOrders2.size(); i5++) {
                            int padding5 = i5;
                            ArrayList sameZOrders2 = HistoryNavigationManager.findItemsByUniqueZOrder(pageItems, uniqueZOrders2.keyAt(padding5));
                            // Each CompItem gets every remaining item on this page that shares the
                            // z-order.
                            this.mItems.add(new CompItem(this, this.mManager, sameZOrders2));
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void dismiss() {
        dismissDialog();
    }

    @Override
    public boolean isEmpty() {
        // Judged from the manager's sizes, not from mItems, so a component mode with no selected
        // revision can report non-empty while getCount() is 0.
        if (this.mManager == null) {
            return true;
        }
        return this.mManager.getRevisionSize() == 0 && this.mManager.getItemSize() == 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows must be rebuilt before observers are told, because they re-query getCount and
        // getView straight afterwards.
        update();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        update();
        super.notifyDataSetInvalidated();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.mItems.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.mItems.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.BaseAdapter, android.widget.ListAdapter
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override // android.widget.BaseAdapter, android.widget.ListAdapter
    public boolean isEnabled(int position) {
        return true;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getItemViewType(int position) {
        // The row type comes from the Item itself, so a recycled convertView is only handed to an
        // item of the same type.
        Item item = (Item) this.mItems.get(position);
        return item.type;
    }

    @Override // android.widget.Adapter
    public int getViewTypeCount() {
        return 3;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = (Item) getItem(position);
        // New views wrap the item's own view in a FrameLayout. This gives onClick a parent that
        // carries the item tag when the id-10000 child is tapped.
        if (convertView == null) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            View view = item.createView(parent.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
            frameLayout.addView(view, layoutParams);
            convertView = frameLayout;
        }
        // Recycled and new views alike are refreshed through the child with id 10000.
        item.updateView(parent.getContext(), convertView.findViewById(10000));
        // The wrapper's tag always points at the item bound most recently, which onClick reads
        // back through getParent().
        convertView.setTag(item);
        return convertView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // A registered AdapterClickListener sees every click first; returning true from it skips
        // all default handling below.
        if (this.mListener == null || !this.mListener.onClick(this.mManager.getListView(), this.mManager, this, v)) {
            switch (v.getId()) {
                // Revision row: the item is found through the wrapper's tag set in getView.
                case 10000:
                    if (v.getParent() != null && ((View) v.getParent()).getTag() != null) {
                        Item item_content = (Item) ((View) v.getParent()).getTag();
                        if (item_content instanceof RevisionItem) {
                            HistoryNavigationData data = (HistoryNavigationData) item_content.obj;
                            // Outside phone mode, tapping the revision that is already selected
                            // does nothing; phone mode always re-selects and refreshes.
                            if (!isRevisionPhoneMode() && this.mManager.getSelectedRevision() >= 0 && data.equals(this.mManager.getRevision(this.mManager.getSelectedRevision()))) {
                                return;
                            }
                            this.mManager.setSelectedRevision(data);
                            // Changing revision clears the selected component, because the
                            // component list is rebuilt for the new revision.
                            this.mManager.setSelectedItem(-1);
                            this.mManager.updateListView();
                            return;
                        }
                        return;
                    }
                    return;
                // Component views carry their HistoryNavigationCompData as the view tag. A tap
                // selects that data and refreshes only when it differs from the current selection.
                case 10001:
                case 11002:
                    if (v.getTag() != null && (v.getTag() instanceof HistoryNavigationCompData)) {
                        HistoryNavigationCompData item = (HistoryNavigationCompData) v.getTag();
                        if (this.mManager.getSelectedItem() < 0 || !item.equals(this.mManager.getItem(this.mManager.getSelectedItem()))) {
                            this.mManager.setSelectedItem(item);
                            this.mManager.updateListView(1);
                            return;
                        }
                        return;
                    }
                    return;
                case 10011:
                case 10012:
                case 10013:
                case 10014:
                    // Button ids pass the component in the tag to onBtnClick; the dialog fills the
                    // screen on devices that OZStorage reports as small.
                    onBtnClick(v, (HistoryNavigationCompData) v.getTag(), OZStorage.isSmallDevice(v.getContext()));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The preview dialog currently on screen, kept so that dismissDialog and dismiss() can close
     * it.
     */
    private Dialog mShowDialog = null;

    /**
     * Closes the tracked dialog if it is showing and always forgets it; repeat calls do nothing.
     */
    private void dismissDialog() {
        if (this.mShowDialog != null) {
            if (this.mShowDialog.isShowing()) {
                this.mShowDialog.dismiss();
            }
            this.mShowDialog = null;
        }
    }

    /**
     * Previews a component's stored value, which is a data URI string. It builds a title bar with
     * the item name and a close button, then decodes the value by component type. Voice recordings
     * and PDF attachments are written to a file and opened through a VIEW intent with no dialog.
     * Images, sign pads and other attachments are shown in a dialog. A component of any other type
     * gets a dialog with only the title bar.
     */
    private void onBtnClick(View v, HistoryNavigationCompData item, boolean phoneMode) {
        if (item != null) {
            LinearLayout ll = new LinearLayout(v.getContext());
            ll.setBackgroundColor(-1);
            ll.setOrientation(1);
            ll.setPadding(0, 0, 0, 0);
            int padding = OZStorage.DpToPx(v.getContext(), 10.0f, true);
            FrameLayout ll_dialog_title = new FrameLayout(v.getContext());
            ll_dialog_title.setBackgroundColor(HistoryNavigationUtil.COLOR_LT_LT_GRAY);
            ll_dialog_title.setPadding(padding, padding, padding, padding);
            TextView tv_dialog_title = new TextView(v.getContext());
            tv_dialog_title.setSingleLine();
            tv_dialog_title.setTextColor(HistoryNavigationUtil.COLOR_DK_DK_GRAY);
            tv_dialog_title.setText(item.name);
            tv_dialog_title.setTextSize(2, 20.0f);
            tv_dialog_title.setTypeface(null, 1);
            tv_dialog_title.setGravity(17);
            Button btn_dialog_ok = new Button(v.getContext());
            btn_dialog_ok.setText(OZAndroidResource.getResource("close.label"));
            btn_dialog_ok.setTextColor(HistoryNavigationUtil.COLOR_SKY_BLUE);
            btn_dialog_ok.setTextSize(2, OZStorage.isViewerLanguageEquals(Locale.ENGLISH) ? 16.0f : 18.0f);
            btn_dialog_ok.setTypeface(null, 1);
            btn_dialog_ok.setBackgroundDrawable(null);
            btn_dialog_ok.setPadding(0, 0, 0, 0);
            btn_dialog_ok.setMinWidth(0);
            ll_dialog_title.addView(tv_dialog_title, new FrameLayout.LayoutParams(-2, -1, 17));
            // The close button sits at a fixed 65 by 40 dp on the title bar, over the centred
            // title text.
            ll_dialog_title.addView(btn_dialog_ok, new FrameLayout.LayoutParams(OZStorage.DpToPx(v.getContext(), 65.0f, true), OZStorage.DpToPx(v.getContext(), 40.0f, true), 19));
            // Preview size for tablets; the same width and height are passed to the native sign
            // renderer.
            int width = OZStorage.DpToPx(v.getContext(), 500.0f, true);
            int height = OZStorage.DpToPx(v.getContext(), 500.0f, false);
            View content = null;
            boolean showDialog = true;
            if (item.compType == HistoryNavigationCompData.TYPE_OZ_IC_IMAGEPICKER || item.compType == HistoryNavigationCompData.TYPE_OZ_IC_VOICERECORDER || item.compType == HistoryNavigationCompData.TYPE_OZ_IC_SIGNPAD || item.compType == HistoryNavigationCompData.TYPE_OZ_IC_ATTACHMENT) {
                // non-zero once the bytes came from the native sign image renderer
                int pos = 0;
                boolean isGzip = false;
                byte[] bytes = null;
                // Sign pad values with one of these two prefixes are rendered natively, the last
                // argument choosing between them. Any other sign pad value goes through the
                // generic data URI parsing below.
                if (item.compType == HistoryNavigationCompData.TYPE_OZ_IC_SIGNPAD) {
                    if (item.value.startsWith("data:image/ozvp;")) {
                        bytes = this.mManager.getMainFrameView().nativeGetSignImage(item.value, width, height, item.id, item.getPage(), item.name, 0);
                        pos = 1;
                    } else if (item.value.startsWith("data:image/ozpt;")) {
                        bytes = this.mManager.getMainFrameView().nativeGetSignImage(item.value, width, height, item.id, item.getPage(), item.name, 1);
                        pos = 1;
                    }
                } else if (item.value.startsWith("data:application/x-gzip-compressed;base64,")) {
                    isGzip = true;
                }
                String type = null;
                if (pos == 0) {
                    // Parses the form data:<type>;base64,<payload>. For
                    // "data:audio/mp4;base64,AAAA", k is 14, type is the text from index 5 to 14
                    // ("audio/mp4") and the payload starts at index 22.
                    int k = item.value.indexOf(";base64,");
                    if (k > 0) {
                        type = item.value.substring(5, k);
                        bytes = Base64.decode(item.value.substring(k + 8), 2);
                    } else {
                        Log.e("OZViewer", "### item.value invalid data !!");
                        // A value without the base64 marker gets no dialog at all, not even the
                        // title bar.
                        showDialog = false;
                    }
                }
                if (bytes != null && isGzip) {
                    // decompress may return null here for a corrupt or empty stream, so bytes
                    // is checked again before use.
                    bytes = decompress(bytes);
                }
                if (bytes != null) {
                    // For voice recordings the bytes are saved under a fixed name, replacing any
                    // earlier copy, and handed to an external player.
                    if (item.compType == HistoryNavigationCompData.TYPE_OZ_IC_VOICERECORDER) {
                        showDialog = false;
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri uri = null;
                        Context ctx = v.getContext();
                        try {
                            // On API 29 and later the file goes in app-private storage and is
                            // shared through a FileProvider whose authority is the package name
                            // plus ".fileprovider". Earlier versions use a plain file URI in
                            // OZStorage.tmpCacheDir.
                            if (Build.VERSION.SDK_INT >= 29) {
                                File file = new File(ctx.getFilesDir(), "/OZVoiceRecorder_history.m4a");
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream fos = new FileOutputStream(file);
                                fos.write(bytes);
                                fos.close();
                                uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
                            } else {
                                String filename = OZStorage.tmpCacheDir + "/OZVoiceRecorder_history.m4a";
                                File file2 = new File(filename);
                                if (file2.exists()) {
                                    file2.delete();
                                }
                                FileOutputStream fos2 = new FileOutputStream(file2);
                                fos2.write(bytes);
                                fos2.close();
                                uri = Uri.fromFile(file2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The MIME type comes from the data URI. The view's context is cast to
                        // Activity to start the viewer, so these buttons must live in an Activity
                        // context.
                        intent.setDataAndType(uri, type);
                        intent.addFlags(1);
                        ((Activity) v.getContext()).startActivityForResult(intent, 13101);
                    } else if (item.compType == HistoryNavigationCompData.TYPE_OZ_IC_IMAGEPICKER || item.compType == HistoryNavigationCompData.TYPE_OZ_IC_SIGNPAD || item.compType == HistoryNavigationCompData.TYPE_OZ_IC_ATTACHMENT) {
                        Bitmap bitmap = null;
                        boolean isPdf = false;
                        // Only attachments longer than the signature are checked; images, sign
                        // pads and short attachments are always decoded as bitmaps.
                        if (item.compType == HistoryNavigationCompData.TYPE_OZ_IC_ATTACHMENT && bytes.length > MAGIC_NUMBER_PDF.length) {
                            int MAGIC_NUMBER_PDF_LENGTH = MAGIC_NUMBER_PDF.length;
                            int i2 = 0;
                            while (true) {
                                if (i2 >= MAGIC_NUMBER_PDF_LENGTH) {
                                    break;
                                } else if (MAGIC_NUMBER_PDF[i2] != bytes[i2]) {
                                    break;
                                } else {
                                    i2++;
                                }
                            }
                            // i2 reaches the signature length only when every leading byte
                            // matched; the first mismatch stops the loop early.
                            isPdf = i2 == MAGIC_NUMBER_PDF_LENGTH;
                        }
                        if (!isPdf) {
                            try {
                                // A failed or empty decode leaves bitmap null, and the dialog then
                                // shows an empty ImageView.
                                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            } catch (Exception e2) {
                            }
                            ImageView iv_dialog_image = new ImageView(v.getContext());
                            if (bitmap != null) {
                                iv_dialog_image.setImageBitmap(bitmap);
                            }
                            iv_dialog_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            content = iv_dialog_image;
                        } else {
                            showDialog = false;
                            Intent intent2 = new Intent("android.intent.action.VIEW");
                            Uri uri2 = null;
                            Context ctx2 = v.getContext();
                            try {
                                if (Build.VERSION.SDK_INT >= 29) {
                                    // Same save-and-share steps as the voice recording, with a
                                    // fixed PDF file name and a separate request code.
                                    File file3 = new File(ctx2.getFilesDir(), "/OZAttachment_history.pdf");
                                    if (file3.exists()) {
                                        file3.delete();
                                    }
                                    FileOutputStream fos3 = new FileOutputStream(file3);
                                    fos3.write(bytes);
                                    fos3.close();
                                    uri2 = FileProvider.getUriForFile(ctx2, ctx2.getPackageName() + ".fileprovider", file3);
                                } else {
                                    String filename2 = OZStorage.tmpCacheDir + "/OZAttachment_history.pdf";
                                    File file4 = new File(filename2);
                                    if (file4.exists()) {
                                        file4.delete();
                                    }
                                    FileOutputStream fos4 = new FileOutputStream(file4);
                                    fos4.write(bytes);
                                    fos4.close();
                                    uri2 = Uri.fromFile(file4);
                                }
                            } catch (Exception e3) {
                                Log.e("OZViewer", "Not exists FileProvider or filePaths.xml");
                                e3.printStackTrace();
                            }
                            intent2.setDataAndType(uri2, "application/pdf");
                            intent2.addFlags(1);
                            ((Activity) v.getContext()).startActivityForResult(intent2, 13102);
                        }
                    }
                }
            }
            // Any earlier preview is closed before a new one can open, so at most one dialog is
            // tracked.
            dismissDialog();
            if (showDialog) {
                ll.addView(ll_dialog_title, new LinearLayout.LayoutParams(-1, -2));
                // content is null for a component with no usable bytes, leaving a dialog with only
                // the title bar.
                if (content != null) {
                    FrameLayout lo = new FrameLayout(v.getContext());
                    int padding2 = padding / 2;
                    lo.setPadding(padding2, padding2, padding2, padding2);
                    lo.addView(content, new FrameLayout.LayoutParams(-1, -1));
                    // Phone mode lets the preview fill the full-screen dialog; otherwise it gets
                    // the fixed width and height computed above.
                    if (phoneMode) {
                        ll.addView(lo, new LinearLayout.LayoutParams(-1, -1));
                    } else {
                        ll.addView(lo, new LinearLayout.LayoutParams(width, height));
                    }
                }
                Dialog mShowDialog = phoneMode ? new Dialog(v.getContext(), android.R.style.Theme_NoTitleBar) : new Dialog(v.getContext(), android.R.style.Theme_Dialog);
                if (!phoneMode) {
                    mShowDialog.requestWindowFeature(1);
                }
                // The close button stores the dialog in its tag and uses a ButtonClickListener
                // bound to this adapter.
                btn_dialog_ok.setTag(mShowDialog);
                btn_dialog_ok.setOnClickListener(new ButtonClickListener(this));
                mShowDialog.setContentView(ll);
                // The dialog is not cancelable, so the back key does not close it; the close
                // button or dismiss() must.
                mShowDialog.setCancelable(false);
                mShowDialog.show();
                // Stored on the field (the local shares its name) so that dismissDialog can close
                // it later.
                this.mShowDialog = mShowDialog;
            }
        }
    }

    public void setOnClickListener(AdapterClickListener listener) {
        this.mListener = listener;
    }
}
