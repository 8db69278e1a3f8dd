/*
 * Stores and loads per-page PNG marking images for content. Local markings live in one directory
 * and are backed by database records; meeting-time markings live in a separate remote directory
 * with no records. getMarkingFile and saveMarkingFile choose the remote directory when
 * MeetingManager reports connected and not paused, and the local one otherwise. After a meeting,
 * saveMarkingOnMeeting merges a page's remote image into the local one, either by copying it or by
 * drawing it on top of the existing local image. Local file names are taken from database records,
 * while remote files are always named by page number plus ".png".
 */
package jp.ralnovio.abook.abv.cl.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentMarkingDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.ContentMarkingDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.MarkingLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.adf.util.FileUtil;

public class ContentMarkingFileHelper {
	/**
	 * Every file this class writes is named <pageNum>.png.
	 */
	private final String EXTENSION = ".png";
    private ContentMarkingDao contentMarkingDao = AbstractDao.getDao(ContentMarkingDao.class);
    private MarkingLogic markingLogic = AbstractLogic.getLogic(MarkingLogic.class);
    private ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
    /**
     * Its connected and paused state is read at each call and decides whether the local or the
     * remote directory is used.
     */
    private MeetingManager meetingManager = MeetingManager.getInstance();

	/**
	 * コンテンツの指定ページのマーキング画像を取得する
	 */
	public Bitmap getMarkingFile(long contentId, int pageNum) {
		// During an active meeting, the page's remote file is read directly by name. Otherwise the
		// database record supplies the file name, and a missing record returns null. A missing
		// file also returns null; images that are found decode as ARGB_4444.
		String markingPath;
        if(meetingManager.isConnected() && !meetingManager.isPaused()){
            markingPath = ABVEnvironment.getInstance().getContentRemoteMarkingDirectoryPath(contentId, false) + File.separator + pageNum +EXTENSION;
        } else {
            String markingDirPath = ABVEnvironment.getInstance().getContentMarkingDirectoryPath(contentId, false);

            ContentMarkingDto markingDto = contentMarkingDao.getMarking(contentId, pageNum);
            if(markingDto == null) {
                return null;
            }
            markingPath = markingDirPath + File.separator + markingDto.fileName;
        }

        File file = new File(markingPath);
        if(file.exists()){
            return BitmapUtil.getBitmap(markingPath, Bitmap.Config.ARGB_4444);
        } else {
            return null;
        }
	}

	/**
	 * コンテンツのマーキング画像を取得する
	 */
	public File[] getMarkingFiles(long contentId) {
		String markingDirPath = ABVEnvironment.getInstance().getContentMarkingDirectoryPath(contentId, false);
		File markingDir = new File(markingDirPath);
		return (markingDir.exists()) ? markingDir.listFiles() : null;
	}

	/**
	 * 指定画像を画面サイズに合わせて、マーキング画像を作成して保存
	 * @param screenWidth  画面サイズ幅
	 * @param screenHeight　画面サイズ高さ
	 * @param bitmap　マーキング画像
	 * @throws IOException 
	 */
	public void saveMarkingFile(Context context, long contentId, int pageNum, int screenWidth, int screenHeight, Bitmap bitmap) throws IOException {
        //ビットマップの中身がない場合の判定
        boolean resultLine = false;
        // resultLine stays false only when every pixel is 0, meaning fully transparent black. The
        // labeled break leaves both loops at the first non-zero pixel, so only a blank bitmap
        // costs a full scan.
        loop1 : for (int i = 0; i < bitmap.getHeight(); ++i)
        {
            for (int j = 0 ; j < bitmap.getWidth() ; ++j)
            {
                if (bitmap.getPixel(j, i) != 0)
                {
                    resultLine = true;
                    break loop1;
                }
            }
        }
        // Logs the blank-check result at debug level.
        Logger.d("\ube44\ud2b8\ub9f5 \uccb4\ud06c ", "\uacb0\uacfc \uac12 : " + resultLine);

		File markingDir;
        // Uses the same meeting rule as getMarkingFile, so a save during an active meeting touches
        // only the remote directory.
        if(meetingManager.isConnected() && !meetingManager.isPaused()){
            markingDir = ABVEnvironment.getInstance().getContentRemoteMarkingDirectory(contentId, false);
        }else{
            markingDir = ABVEnvironment.getInstance().getContentMarkingDirectory(contentId, false);
        }
		
		String fileName = pageNum + EXTENSION;
		String markingFilePath = markingDir.getAbsolutePath() + File.separator + fileName;

        if(resultLine){
            // The bitmap is scaled to the screen size passed in before writing, so the stored
            // image has those dimensions rather than the source bitmap's.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, false);

            // Creates the directory only on the write path; deleting a file does not need it.
            markingDir.mkdirs();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(markingFilePath);
                // PNG is lossless, so the quality argument 1 does not reduce the image.
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 1, fos);
                fos.flush();
                fos.close();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }

            //会議モードのマーキング情報はDBへ保存しない
            if(!meetingManager.isConnected() || meetingManager.isPaused()){
                // The record stores the name <pageNum>.png and is written only outside an active
                // meeting.
                markingLogic.insertUpdateContentMarking(contentId, pageNum, fileName);
            }
        }else{
            // マーキングの内容がない場合は画像ファイルを削除しDBのレコードも削除する
            FileUtil.delete(markingFilePath);

            //会議モードのマーキング情報はDBへ保存しない
            if(!meetingManager.isConnected() || meetingManager.isPaused()){
                // Removes only this page's record and leaves the other pages' records in place.
                contentMarkingDao.deleteMarking(contentId, pageNum);
            }
        }

	}

	// コンテンツIDを削除 -> マーキングを削除
	public void deleteMarkingFile(long contentId) throws Exception {
		// Empties the local marking directory and deletes all of the content's marking records;
		// remote markings are left for deleteRemoteMarkingFile.
		File markingDir = ABVEnvironment.getInstance().getContentMarkingDirectory(contentId, false);
		FileUtil.deleteChilds(markingDir);
		contentMarkingDao.deleteMarking(contentId);
	}

    public void deleteRemoteMarkingFile(long contentId) {
        // Deletes the remote directory itself; no database work is needed because remote markings
        // have no records.
        File markingDir = ABVEnvironment.getInstance().getContentRemoteMarkingDirectory(contentId, false);
        FileUtil.delete(markingDir);
    }

	/**
	 * マーキング画像とDBレコードをコピー
	 * @param fromId 複製元
	 * @param toId 複製先
     */
	public void copyMarkingFile(long fromId, long toId) throws IOException {
        // Copies each local marking file of fromId into toId's directory under the same name and
        // records it for toId. Page numbers are zero-based against allPageNum: with allPageNum 10,
        // page 9 is copied. The loop breaks at the first page above that limit, so any entries
        // after it in the list are skipped.
        List<ContentMarkingDto> list = contentMarkingDao.getMarkingList(fromId);
        String fromMarkingPath = ABVEnvironment.getInstance().getContentMarkingDirectory(fromId, false).getAbsolutePath();
        ContentDto content = contentDao.getContent(toId);
        String toMarkingPath = ABVEnvironment.getInstance().getContentMarkingDirectory(toId, false).getAbsolutePath();

        for(ContentMarkingDto dto : list){
            if(content.allPageNum - 1 < dto.pageNum){
                break;
            }
            FileUtil.copy(fromMarkingPath + File.separator + dto.fileName, toMarkingPath + File.separator + dto.fileName, true);
            markingLogic.insertUpdateContentMarking(toId, dto.pageNum, dto.fileName);
        }
	}

	/**
	 * 会議後の会議中のマーキングメモとマージされていないマーキングメモを保存する
	 *
     * @throws IOException
     */
	public void saveMarkingOnMeeting(long contentId, int pageNum) throws IOException{

        //会議をしているか判断 -> マーキング作成をしているかを判断
        Bitmap remoteBitmap = getContentRemoteMarkingFile(contentId, pageNum);
        // A missing remote image means nothing was marked on this page during the meeting, so the
        // local marking is left as it is.
        if(remoteBitmap == null){
            return;
        }

		// Without a local image, the remote file is copied and recorded. With one, the two images
		// are merged and written over the local file.
		Bitmap docBitmap = getContentMarkingFile(contentId, pageNum);
        if (docBitmap == null){
            // 当該ページに「会議中にもマーキングされたメモのみ」が無効な場合は、DBへの登録と保存のみ行う
            copyRemoteMarkingFile(contentId, pageNum);
        } else {
            //合成 -> DBへの登録と保存
            saveComposedMarkingFile(contentId, pageNum);
        }
	}

    /**
     * Deletes any old local file named <pageNum>.png and writes the composed image in its place.
     * The composed bitmap is recycled in finally, and IO errors are printed and then rethrown.
     */
    private void saveComposedMarkingFile(long contentId, int pageNum) throws IOException {
        Bitmap composedBitmap = null;
        FileOutputStream fos = null;
        String markingFilePath;
        try {
            File contentMarkingDir = ABVEnvironment.getInstance().getContentMarkingDirectory(contentId, false);
            String markingFileName = pageNum + EXTENSION;
            markingFilePath = contentMarkingDir.getAbsolutePath() + File.separator + markingFileName;

            String remoteMarkingFilePath = ABVEnvironment.getInstance().getContentRemoteMarkingDirectoryPath(contentId, false) + File.separator + pageNum + EXTENSION;
            composedBitmap = composeBitmap(contentId, pageNum);
            FileUtil.delete(markingFilePath);
            fos = new FileOutputStream(markingFilePath);
            composedBitmap.compress(Bitmap.CompressFormat.PNG, 1, fos);

            fos.flush();
        } catch (IOException e){
            e.printStackTrace();
            throw e;
        } finally {
            if(composedBitmap != null){
                composedBitmap.recycle();
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Copies the remote <pageNum>.png into the local directory under the same name, overwriting
     * any existing file, and then records it so that getContentMarkingFile can find it.
     */
    private void copyRemoteMarkingFile(long contentId, int pageNum) throws IOException {
        String markingFileName = pageNum + EXTENSION;
        String fromMarkingFilePath = ABVEnvironment.getInstance().getContentRemoteMarkingDirectory(contentId, false).getAbsolutePath();
        String toMarkingFilePath = ABVEnvironment.getInstance().getContentMarkingDirectory(contentId, false).getAbsolutePath();
        FileUtil.copy(fromMarkingFilePath + File.separator + markingFileName, toMarkingFilePath + File.separator + markingFileName, true);
        markingLogic.insertUpdateContentMarking(contentId, pageNum, markingFileName);
    }

    /**
     *　マージ
     */
    private Bitmap composeBitmap(long contentId, int pageNum) {
        // Both images are decoded again from disk. The output is ARGB_8888 at the local image's
        // size, and the remote image is drawn over it at the origin. Remote strokes therefore
        // cover local ones where they overlap, and any part beyond the local image's bounds is cut
        // off. Both files must exist, which saveMarkingOnMeeting checks before calling.
        Bitmap bmGround = getContentMarkingFile(contentId , pageNum);
        Bitmap bmOverlay = getContentRemoteMarkingFile(contentId, pageNum);
        Bitmap bmOut = Bitmap.createBitmap(bmGround.getWidth(), bmGround.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        Paint paint = null;
        canvas.drawBitmap(bmGround, 0, 0, paint);
        canvas.drawBitmap(bmOverlay, 0, 0, paint);

        return bmOut;
    }

    /**
     * Always reads the local marking through its database record, whatever the meeting state.
     */
    public Bitmap getContentMarkingFile(long contentId, int pageNum) {
        String markingDirPath = ABVEnvironment.getInstance().getContentMarkingDirectoryPath(contentId, false);
        ContentMarkingDto markingDto = contentMarkingDao.getMarking(contentId, pageNum);
        if(markingDto == null) {
            return null;
        }
        String markingPath = markingDirPath + File.separator + markingDto.fileName;

        File file = new File(markingPath);
        if(file.exists()){
            return BitmapUtil.getBitmap(markingPath, Bitmap.Config.ARGB_4444);
        } else {
            return null;
        }
    }

    /**
     * Always reads the remote <pageNum>.png, whatever the meeting state, and does not consult the
     * database.
     */
    public Bitmap getContentRemoteMarkingFile(long contentId, int pageNum) {
        String markingPath;
        markingPath = ABVEnvironment.getInstance().getContentRemoteMarkingDirectoryPath(contentId, false) + File.separator + pageNum +EXTENSION;

        File file = new File(markingPath);
        if(file.exists()){
            return BitmapUtil.getBitmap(markingPath, Bitmap.Config.ARGB_4444);
        } else {
            return null;
        }
    }
}
