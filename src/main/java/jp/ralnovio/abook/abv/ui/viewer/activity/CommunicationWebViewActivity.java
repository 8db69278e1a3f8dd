/*
 * An authenticated activity that holds web-view control buttons and a local file reference for
 * subclasses, and turns a picked image's content URI into a file URI. attachmentImageProcessing
 * reads the MediaStore DATA column, resolves it to a path with ABookCheckWebViewHelper and passes
 * that path to rotateBitmapOrientation. It returns Uri.fromFile only when the file exists.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.ui.common.activity.ABVAuthenticatedActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ABookCheckWebViewHelper;

public class CommunicationWebViewActivity extends ABVAuthenticatedActivity {

    private final static String TAG = "CommunicationWebViewActivity";
    protected Button btnLinkOriginalBack;
    protected ContentDto mContentDto;
    protected Button historyListBtn;
    protected Button btnWebBack;
    protected Button btnWebForward;
    protected ImageButton btnWebClose;
    protected Button closeButton;
    protected ImageButton promoteBtn;
    protected ImageButton pauseBtn;
    private ImageButton addSceneButton;

    protected File mLocalFile;
    private ProgressBar m_progress;
    protected ImageButton mBtnRemoteStart;
    private LinearLayout historyLayout;


    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        super.onDestroy();
    }


    /**
     * Returns null for a null URI, for a missing file, or when rotation throws
     * FileNotFoundException; other exceptions, including those from the query, reach the caller.
     * mLocalFile keeps the resolved path even when the file does not exist.
     */
    protected Uri attachmentImageProcessing(Uri contentUri) throws Exception{
        if(contentUri == null){
            return null;
        }

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null); //parse from content type to file path
        String path = ABookCheckWebViewHelper.getInstance().contentSchemeUriToFilePath(cursor);

        try{
            ABookCheckWebViewHelper.getInstance().rotateBitmapOrientation(path);

            mLocalFile = new File(path);

            if(mLocalFile.exists()){
                return Uri.fromFile(mLocalFile);
            }
        }catch (FileNotFoundException e){
            Logger.e(TAG, "image file is not found", e);
        }

        return null;
    }

}
