/*
 * Parses the hotspot array into task records once in the constructor, then filters them by page
 * and updates their positions in place.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.dto.OperationTaskDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class TaskHotspotJSON extends AbstractJSON
{
	public static final String HOTSPOT = "hotspot";
	public static final String SEQ_ID = "seqId";
	public static final String TASK_KEY = "taskKey";
	public static final String TASK_CODE = "taskCode";
	public static final String PAGE_NUM = "sceneId";
	public static final String VIEW_X = "x";
	public static final String VIEW_Y = "y";
	
	private List<OperationTaskDto> listTaskHotspot;
	
	public TaskHotspotJSON(String jsonString) {
		super(jsonString);
		JSONArray array = root.getJSONArray(HOTSPOT);
		listTaskHotspot = new ArrayList<OperationTaskDto>();
		// An entry missing any field, or holding a wrong type, is dropped silently by the catch,
		// so the list can be shorter than the array.
		for(int i = 0; i < array.length(); i ++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				OperationTaskDto dto = new OperationTaskDto();
				// sceneId is stored as pageNum, and getPageTasks treats it as one-based.
				dto.pageNum = obj.getInt(PAGE_NUM);
				dto.seqId = obj.getInt(SEQ_ID);
				dto.taskKey = obj.getString(TASK_KEY);
				dto.taskCode = obj.getString(TASK_CODE);
				dto.pdfX = (float)obj.getDouble(VIEW_X);
				dto.pdfY = (float)obj.getDouble(VIEW_Y);
				listTaskHotspot.add(dto);
			}catch(Exception e) {
				
			}
		}
	}
	
	public List<OperationTaskDto> getPageTasks(int pageIndex) {
		List<OperationTaskDto> list = new ArrayList<OperationTaskDto>();
		// Converts the zero-based index to the stored number, so index 0 selects entries with
		// sceneId 1.
		int pageNum = pageIndex + 1;
		for(OperationTaskDto dto : listTaskHotspot) {
			if(dto.pageNum == pageNum) {
				list.add(dto);
			}
		}
		
		return list;
	}
	
	public void setTaskPosition(OperationTaskDto dto) {
		for(OperationTaskDto temp : listTaskHotspot) {
			// Only the first record with the same taskKey is updated. Records are changed in
			// place, so lists already returned by getPageTasks see the new coordinates.
			if(temp.taskKey.equals(dto.taskKey)) {
				temp.pdfX = dto.pdfX;
				temp.pdfY = dto.pdfY;
				break;
			}
		}
	}
}
