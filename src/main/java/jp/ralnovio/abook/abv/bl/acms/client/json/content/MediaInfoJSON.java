/*
 * Wraps the mediaInfo object of a page item, giving typed reads of its file names, resource ids,
 * grid counts and icon settings. The type codes below classify the media, but no getter checks
 * them. Reads that go directly to root throw JSONException on a missing key. The icon getter
 * instead turns that case into null.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.JsonUtil;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class MediaInfoJSON extends AbstractJSON{
	
	/**
	 * prefix_button_type
	 */
	public final static int BUTTON_TYPE = 1;
	
	/**
	 * prefix_video_type
	 */
	public final static int VIDEO_TYPE = 2;
	
	/**
	 * prefix_music_type
	 */
	public final static int MUSIC_TYPE = 3;
	
	/**
	 * prefix_changeImageType_type
	 */
	public final static int CHANGE_IMAGE_TYPE = 4;
	
	/**
	 * prefix_changeVideoType_type
	 */
	public final static int CHANGE_VIDEO_TYPE = 5;
	
	/**
	 * prefix_change_trigger_type
	 */
	public final static int TRIGGER_TYPE = 6;
	
	/**
	 * prefix_change_richtext_type
	 */
	public final static int RICH_TEXT_TYPE = 7;
	
	/**
	 * 3D view
	 */
	public final static int VIEW3D_TYPE = 8;
	
	/**
	 * HTML
	 */
	public final static int HTML_TYPE = 9;
	
	/**
	 * enquête
	 */
	public final static int ENQUETE_TYPE = 11;
	
	/**
	 * test
	 */
	public final static int EXAM_TYPE = 12;
	
	/**
	 * quiz
	 */
	public final static int QUIZ_TYPE = 13;
	
	
	/**
	 * コンストラクタ。<br>
	 */
	public MediaInfoJSON(JSONObject root) {
		super(root);
	}
	
	/**
	 * <b>Description:</b><br>
	 * メディアファイル名
	 * @return
	 */
	public String getFileName() {
		// メディア情報から、ファイル名を取得
		return root.getString("fileName");
	}
	
	/**
	 * <b>Description:</b><br>
	 * メディアが持つアイコン情報の取得
	 * @return
	 */
	public Icon getIconInfo() {
		
		try {
			// A missing or non-object "icon" gives null, so callers must check for it.
			return new Icon(root.getJSONObject("icon"));
		}catch(JSONException e) {
			return null;
		}
	}
	
	public long getTargetId() {
		return root.getLong("id");
	}
	
	public int getTriggerType() {
		return JsonUtil.getInt(root,"triggerType");
	}
	
	public String getContentHTML() {
		return JsonUtil.getString(root,"content");
	}

	public List<String> getMediaFileNames() {
		List<String> retval = new ArrayList<String>();
		// Entries without a usable fileName are logged with their index and skipped. The list can
		// then be shorter than the media array, and its positions no longer match
		// getMediaResourceIds.
		JSONArray array = JsonUtil.getJSONArray(root,"media");
		for(int i=0;i< array.length();i++){
			JSONObject obj = array.getJSONObject(i);
			String v = JsonUtil.getString(obj,"fileName");
			if (StringUtil.isNullOrEmpty(v)){
				Logger.e(getClass().getName(), "No fileName in media ["+i+"]");
			}else{
				retval.add(v);
			}
		}
		return retval;
	}
	
	public long[] getMediaResourceIds(){
		JSONArray array = JsonUtil.getJSONArray(root, "media");
		// One slot per media entry in array order, so slot i always belongs to media[i].
		long[] ids = new long[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			long id = JsonUtil.getLong(obj, "resourceId");
			ids[i] = id;
		}
		return ids;
	}
	
	public int getHorizonCount(){
		return root.getInt("horizonCount");
	}
	
	public int getVerticalCount(){
		return root.getInt("verticalCount");
	}
	
	public Long getResourceId(){
		return JsonUtil.getLong(root,"resourceId");
	}
	
	public Long getMovieResourceId(){
		return JsonUtil.getLong(root,"movieResourceId");
	}
	
	public int getAspectType(){
		return JsonUtil.getInt(root,"aspectType");
	}
	
	public static class Icon{

		private JSONObject iconJson;
		
		/**
		 * Private, so only getIconInfo creates these.
		 */
		private Icon(JSONObject root){
			this.iconJson = root;
		}
		
		/**
		 * 大きさを取得
		 * @return
		 */
		public int getScale(){
			return JsonUtil.getInt(iconJson, "scale");
		}
		/**
		 * メディアによって決められたポジションを取得
		 * @return
		 */
		public String getPosition(){
			// Unlike scale, position is read directly, so an icon object without it throws
			// JSONException.
			return iconJson.getString("position");
		}
	}
}
