/*
 * Parses a whole content descriptor string once in the constructor and caches what the viewer
 * reads later: orientation, PDF file name, page list, content type, file name and, for type
 * "none", canvas size, background and page count. The page group comes from "vertical", else
 * "horizontal", else "content". Rules per type throw JSONException when a required file name is
 * missing. After construction the getters only return cached fields, and getPageObject searches
 * the cached page array for one page's objects.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

/**
 * <b>Description:</b><br>
 * コンテンツjsonフォーマットクラス<br>
 * 
 */
public class ContentJSON extends AbstractJSON {

	/**
	 * ログクラスのグローバルタグ
	 */
	private static final String TAG = "ContentJSON";
	
	/**
	 * 縦書き他 のグループキー
	 */
	public static final String KEY_VERTICAL = "vertical";
	
	/**
	 * 横書き他 のグループキー
	 */
	public static final String KEY_HORIZONTAL = "horizontal";
	
	/**
	 * コンテンツ のグループキー
	 */
	public static final String KEY_CONTENT = "content";
	

	
	public static final String KEY_PDF_FILE = "pdfFile";
	
	public static final String KEY_PAGES = "pages";
	
	public static final String KEY_OBJECTS = "objects";
	public static final String KEY_PAGE = "page";
	
	public static final String KEY_CONTENT_TYPE = "contentType";
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_URL = "url";	//this key is necessary to tell "url case" from "html case"
	
	public static final String KEY_ORIENTATION = "orientation";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_BACKGROUND_COLOR = "backgroundColor";
	public static final String KEY_BACKGROUND_ALPHA = "backgroundAlpha";
	public static final String KEY_TOTAL_PAGE_NUM = "totalPageNum";
	
	public static final String KEY_LIST_TYPE = "list";
	public static final String KEY_HTML_TYPE = "html";
	public static final String KEY_PDF_TYPE = "pdf";
	public static final String KEY_MUSIC_TYPE = "music";
	public static final String KEY_NONE_TYPE = "none";
	public static final String KEY_LINK_TYPE = "url";
	
	public static final String KEY_IMAGE_TYPE = "image";
	public static final String KEY_MOVIE_TYPE = "movie";
	public static final String KEY_PANO_IMAGE_TYPE = "panoImage";
	public static final String KEY_PANO_MOVIE_TYPE = "panoMovie";
	public static final String KEY_OBJECTVR_TYPE = "objectvr";
	public static final String KEY_OTHER_TYPE = "other";
	
	public static final String KEY_ENQUETE_TYPE = "enquete";
	public static final String KEY_EXAM_TYPE = "exam";

	/**
	 * PDFファイル名
	 */
	private String mPdfFileName;
	
	/**
	 * コンテンツがvertical or horizontal か判別するためのENUM
	 */
	private Rotation mRotation;
	
	/**
	 * Stays null when the chosen group has no pages array; getPageCount then reports 1 and
	 * getPageObject returns null.
	 */
	private JSONArray mPages = null;
	
	private String contentType;
	
	private String fileName ;
	
	private int width ;			//Only for 'contentType'='none'
	private int height;			//Only for 'contentType'='none'
	private String backgroundColor;//Only for 'contentType'='none'
	private int backgroundAlpha;//Only for 'contentType'='none'
	/**
	 * Like the fields above, this is set only for content type none and otherwise stays 0.
	 */
	private int totalPageNum ;
	
	
	/**
	 * コンストラクター<br>
	 * @param jsonString 
	 */
	public ContentJSON(String jsonString) {
		super(jsonString);
		JSONObject jsonSwitchPage = null;
		// 縦型(vertical)か横(horizontal)かをもとに、それぞれの中にある、PDFファイル名を取得する。
		if ((jsonSwitchPage = JsonUtil.getJSONObject(root, KEY_VERTICAL)) != null) {
			this.mRotation = Rotation.VERTICAL;
			Logger.d(TAG, this.mRotation.name());
		} else {
			if ((jsonSwitchPage = JsonUtil.getJSONObject(root, KEY_HORIZONTAL)) != null) {
				this.mRotation = Rotation.HORIZONTAL;
			} else {
				// When neither key is present, "content" must exist or getJSONObject throws.
				// Orientation then comes from a root-level key, and anything other than
				// "vertical", including absence, means horizontal.
				jsonSwitchPage = root.getJSONObject(KEY_CONTENT);
				String orientation = JsonUtil.getString(root, KEY_ORIENTATION);
				if(orientation != null && orientation.equals(KEY_VERTICAL)){
					this.mRotation = Rotation.VERTICAL;
				}else{
					this.mRotation = Rotation.HORIZONTAL;
				}
			}
			//Log仕掛
			Logger.d(TAG,this.mRotation.name());
		}
		// Read from whichever group was chosen above, not from root.
		this.mPdfFileName = JsonUtil.getString(jsonSwitchPage, KEY_PDF_FILE);
		
		this.mPages = JsonUtil.getJSONArray(jsonSwitchPage, KEY_PAGES);
		
		// contentType is read from root, and an absent value is treated as pdf.
		this.contentType = JsonUtil.getString(root,KEY_CONTENT_TYPE);
		if(this.contentType == null){
			this.contentType = KEY_PDF_TYPE;
		}
		this.fileName = JsonUtil.getString(jsonSwitchPage,KEY_FILE_NAME);
		// pdf needs pdfFile or fileName, and fileName is copied into mPdfFileName when pdfFile is
		// empty. url replaces fileName with the group's url and requires it, none requires
		// nothing, and every other type requires fileName. E.g. a pdf group holding only fileName
		// "a.pdf" makes both getters return "a.pdf".
		if(this.contentType.equals(KEY_PDF_TYPE)){
			if(StringUtil.isNullOrEmpty(mPdfFileName)){
				mPdfFileName = this.fileName;
			}
			if(StringUtil.isNullOrEmpty(mPdfFileName)){
				throw new JSONException("pdfFileName and fileName is null.");
			}
		}else if(this.contentType.equals(KEY_LINK_TYPE)){
			this.fileName = JsonUtil.getString(jsonSwitchPage,KEY_URL);
			if(StringUtil.isNullOrEmpty(fileName)){
				throw new JSONException("fileName is null.");
			}
		}else if(!this.contentType.equals(KEY_NONE_TYPE)){
			if(StringUtil.isNullOrEmpty(fileName)){
				throw new JSONException("fileName is null.");
			}
		}
		
		// For none, width, height and totalPageNum are read directly from root, so a missing key
		// throws.
		if(this.contentType.equals(KEY_NONE_TYPE)){
			this.width = root.getInt(ContentJSON.KEY_WIDTH);
			this.height = root.getInt(ContentJSON.KEY_HEIGHT);
			this.backgroundColor = JsonUtil.getString(root,ContentJSON.KEY_BACKGROUND_COLOR);
			Float alpha = JsonUtil.getFloat(root, ContentJSON.KEY_BACKGROUND_ALPHA);
			if(alpha == null){
				alpha = 1.0f;
			}
			// Alpha is scaled from 0–1 to 0–255 and truncated, so 0.5 gives 127 and an absent
			// value, taken as 1.0, gives 255. Values outside 0–1 are not clamped.
			this.backgroundAlpha = (int)(255*alpha);
			this.totalPageNum = root.getInt(ContentJSON.KEY_TOTAL_PAGE_NUM);
		}
	}
	
	 /**
	 * コンテンツのPDFファイル名
	 * @return
	 */
	public String getPdfFileName() {
		return this.mPdfFileName;
	}
	
	public String getContentType(){
		return contentType;
	}
	
	public String getFileName(){
		return this.fileName;
	}
	
	public int getWidth(){
		return width;
	}
	public int getHeight(){
		return height;
	}
	public String getBackgroundColor(){
		return backgroundColor;
	}
	public int getBackgroundAlpha(){
		return backgroundAlpha;
	}

	/**
	 * PDFコンテンツかどうか
	 * @return
	 */
	public boolean isPdf() {
		// For pdf type this is always true after construction. Other types also report true if
		// their group carries pdfFile.
		return !StringUtil.isNullOrEmpty(this.mPdfFileName);
	}

	/**
	 * PDFページ数を取得
	 * @return pdfのページ数
	 */
	public int getPageCount() {
		// A missing pages array counts as a single page.
		return this.mPages == null ? 1 : this.mPages.length();
	}
	
	public JSONArray getPageObject(int page_no){
		try {
			// Returns the objects of the first entry whose "page" matches; no match, or any JSON
			// error, gives null. A null pages array also gives null.
			if (this.mPages == null) {
				return null;
			}
			for (int i = 0; i < this.mPages.length(); i++) {				
				JSONObject page = this.mPages.getJSONObject(i);
				// The requested number is compared with the stored "page" value as given, with no
				// index shift.
				if (page_no == JsonUtil.getInt(page, KEY_PAGE)) {
					return JsonUtil.getJSONArray(page, KEY_OBJECTS);	
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	public int getTotalPageNum(){
		return totalPageNum;
	}
	
	/**
	 * VIEW内のRotation
	 *
	 */
	private enum Rotation {
		
		/**
		 * 縦型の場合
		 */
		VERTICAL,
		
		/**
		 * 横型の場合
		 */
		HORIZONTAL
	}
	



}
