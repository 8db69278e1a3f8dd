/*
 * Keeps the device's group table in step with the groups the ACMS server returns, and answers
 * local group queries. initializeGroups fetches the server list using the member's sid from cache.
 * It passes the list to addGroupDataAfterDeleteDb, which works inside one groupDao transaction: it
 * updates matching local rows, inserts new rows together with their content links, and deletes
 * local rows the server no longer lists. The other methods read groups back from the local tables
 * as ids, names or JSON, or forward single requests to the server through AcmsClient.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.AcmsMessageJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AcmsParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AddMemberGroupParameters;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentGroupDao;
import jp.ralnovio.abook.abv.bl.data.dao.GroupDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.GroupDto;
import jp.ralnovio.adf.util.StringUtil;

import org.json.adf.JSONObject;

public class GroupLogic extends AbstractLogic {
	private static final String TAG = "GroupLogic";

	private GroupDao groupDao = AbstractDao.getDao(GroupDao.class);
	private ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
	private OperationDao mOperationDao = AbstractDao.getDao(OperationDao.class);

	public Integer[] getServerUserGroupIds(String sid) throws NetworkDisconnectedException, ABVException  {
		AcmsParameters parameters = new AcmsParameters(sid);
		// Asks the server, not the local database, for the user's group ids; the sid comes from
		// the caller rather than from cache.
		return AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).userGroup(parameters);
	}

	public void initializeGroups() throws NetworkDisconnectedException, AcmsException {
		String sid = cache.getMemberInfo().sid;

		AcmsParameters parameters = new AcmsParameters(sid);
		List<GroupDto> groupList = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).group(parameters);

		ContentGroupDao contentGroupDao = AbstractDao.getDao(ContentGroupDao.class);
		addGroupDataAfterDeleteDb(groupList, contentGroupDao);
	}

	/**
	 * A null or empty server list returns early with a warning, so the local tables are left as
	 * they were rather than emptied. Any exception rolls back the whole transaction and is
	 * rethrown unchecked, so a partial sync is not committed.
	 */
	private void addGroupDataAfterDeleteDb(final List<GroupDto> groupList, final ContentGroupDao contentGroupDao) {
		if(groupList == null || groupList.size() == 0) {
			Logger.w(TAG, "Group Data is Nothing");
			return;
		}

		try {
			groupDao.beginTransaction();
			boolean groupExist = false;

			// Local rows still in this list after the loop are the ones to delete, so each matched
			// row is removed from it when found.
			List<GroupDto> dbGroupList = groupDao.getAllGroups();
			// Loaded at most once, on the first new group, and reused for later new groups.
			List<ContentDto> allContent = null;

			for(GroupDto svGroupDto : groupList) {
				// the root group (no parent) becomes the default group
				if (svGroupDto.parentGroupId == 0) {
					// This runs before the delete loop at the end, so deleteGroup receives the
					// default id refreshed from this response.
					cache.refreshDefaultGroupId(svGroupDto.groupId);
				}
				if (dbGroupList != null) {
					Iterator<GroupDto> gItr = dbGroupList.iterator();
					while(gItr.hasNext()) {
						GroupDto localGroup = gItr.next();
						// Matching relies on GroupDto.equals. Removing from the list while
						// iterating it is only sound because the loop breaks right after.
						if(svGroupDto.equals(localGroup)) {
							groupDao.updateGroup(svGroupDto.groupId, svGroupDto.parentGroupId, svGroupDto.groupName, svGroupDto.groupLevel, svGroupDto.userGroupFlg);
							dbGroupList.remove(localGroup);
							groupExist = true;
							break;
						}
					}
				}
				if(groupExist == false) {
					groupDao.insertGroup(svGroupDto.groupId, svGroupDto.parentGroupId, svGroupDto.groupName, svGroupDto.groupLevel, svGroupDto.userGroupFlg);

					if( allContent == null ){
						allContent = contentDao.getAllContents();
					}
					if( allContent != null && allContent.size() > 0 ){
						for( ContentDto tmpContentDto : allContent ){
							if( !StringUtil.isNullOrEmpty(tmpContentDto.contentGroups)) {
								// contentGroups is a comma-separated list of group ids, and the
								// match is exact string equality. For group 12, "3,12" links the
								// content but "123" does not.
								String[] contentsBelongGroups = tmpContentDto.contentGroups.split(",");
								for( String tmpGroupId : contentsBelongGroups ) {
									if( tmpGroupId.equals(String.valueOf(svGroupDto.groupId))) {
										contentGroupDao.insertContentGroup(svGroupDto.groupId, tmpContentDto.contentId);
										break;
									}
								}
							}
						}
					}

					// Called once for each newly inserted group.
					mOperationDao.updateNeedSyncForReportReplyType();
				}
				// Reset so the next server group starts unmatched.
				groupExist = false;
			}
			// groups left in the local list no longer exist on the server
			if(dbGroupList != null) {
				Iterator<GroupDto> itr = dbGroupList.iterator();
				while(itr.hasNext()) {
					GroupDto dbGroupDto = itr.next();
					// The current default group id is passed with each deleted row.
					groupDao.deleteGroup(dbGroupDto, cache.getDefaultGroupId());
				}
			}
			groupDao.commit();
		} catch (Exception e) {
			groupDao.rollback();
			Logger.e("initializeGroups failed.", e);
			throw new RuntimeException(e);
		}
	}

	public ArrayList<String> getExistContentsGroupInfo(long contentId) {
		// Returns only the names of the groups linked to the content, in the order the DAO gives
		// them.
		List<GroupDto> dtoList = groupDao.getExistContentGroup(contentId);
		ArrayList<String> groupList = new ArrayList<String>();
		for(GroupDto dto : dtoList) {
			groupList.add(dto.groupName);
		}
		return groupList;
	}

	public Integer[] getLocalUserGroupIds() {
		List<GroupDto> dtoList = groupDao.getUserGroups();
		// A TreeSet drops duplicate ids and sorts them ascending, so rows with ids 3, 1, 3 give
		// [1, 3].
		SortedSet<Integer> groupIdSet = new TreeSet<Integer>();
		for(GroupDto dto : dtoList){
			groupIdSet.add(dto.groupId);
		}
		return groupIdSet.toArray(new Integer[groupIdSet.size()]);
	}

	public AcmsMessageJSON addMemberGroup(String name) throws AcmsException, NetworkDisconnectedException {
		// The request carries the sid, the new group's name and the device's default language
		// code.
		AddMemberGroupParameters params = new AddMemberGroupParameters(cache.getMemberInfo().sid, name, Locale.getDefault().getLanguage());
		return AcmsClient.getInstance(cache.getUrlPath(), networkAdapter).addMemberGroup(params);
	}

	public List<JSONObject> getAllGroupsJson() {
		List<JSONObject> json = new ArrayList<JSONObject>();

		// Rows come from getUserGroups. A null result yields an empty list, not null.
		List<GroupDto> groups = groupDao.getUserGroups();
		if (groups != null) {
			for(GroupDto dto : groups){
				JSONObject jo = new JSONObject();
				jo.put("groupId", dto.groupId);
				jo.put("groupName", dto.groupName);
				jo.put("groupLevel", dto.groupLevel);
				jo.put("parentGroupId", dto.parentGroupId);
				jo.put("contentCount", dto.contentCount);
				json.add(jo);
			}
		}

		return json;
	}
}
