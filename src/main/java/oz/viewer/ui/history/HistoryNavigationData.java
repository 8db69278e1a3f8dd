/*
 * Pairs one revision's metadata with the component records saved in that revision. Each revision
 * getter reads the wrapped HistoryNavigationRevisionData directly. findItem returns the first
 * record whose unique component id matches, or null.
 */
package oz.viewer.ui.history;

import java.util.ArrayList;

public class HistoryNavigationData {
	public HistoryNavigationData(HistoryNavigationRevisionData revision) {
		mRevision = revision;
		// Raw list holding HistoryNavigationCompData records.
		mData = new ArrayList();
	}
	
	public void addItem(HistoryNavigationCompData data) {
		mData.add(data);
	}
	
	public void clearItem() {
		mData.clear();
	}
	
	public HistoryNavigationCompData findItem(int uniqueKey) {
		ArrayList list = HistoryNavigationManager.findItemsByUniqueZOrder(mData, uniqueKey);
		if(list.size() > 0) {
			return (HistoryNavigationCompData) (list.get(0));
		}
		return null;
	}
	
	public HistoryNavigationCompData getItem(int index) {
		return (HistoryNavigationCompData) mData.get(index);
	}
	
	public int getItemSize() {
		return mData.size();
	}
	
	/**
	 * Returns the backing list itself, so callers' changes affect this revision.
	 */
	public ArrayList getItems() {
		return mData;
	}
	
	public HistoryNavigationRevisionData getRevision() {
		return mRevision;
	}
	
	public String getRevisionAddress() {
		return mRevision.address;
	}
	
	public long getRevisionSaveTime() {
		return mRevision.saveTime;
	}
	
	public long getRevisionTime() {
		return mRevision.time;
	}
	
	public String getRevisionUserID() {
		return mRevision.userID;
	}
	
	public String getRevisionUserName() {
		return mRevision.userName;
	}
	
	public int getRevisionVersion() {
		return mRevision.version;
	}
	
	private HistoryNavigationRevisionData mRevision;
	private ArrayList mData;
}
