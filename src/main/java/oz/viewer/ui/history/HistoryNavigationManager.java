/*
 * Keeps the list of revisions and one flat list of all component records. Each added record is
 * also attached to the revision whose version number matches. Revisions are numbered by position,
 * so the first added gets the highest number. Revert works on selectedValue2: setRevert copies it
 * into selectedValue and clearRevert copies back. getRevertData collects changed selections, one
 * per component, sorted by page and z-order. Toasts reuse one view, and a handler hides them 1.5 s
 * after each request.
 */
package oz.viewer.ui.history;

import android.util.SparseIntArray;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import oz.main.MainFrameView;
import oz.main.OZStorage;
import oz.util.NListView;
import oz.viewer.ui.history.adapter.Adapter;

public class HistoryNavigationManager {
	private MainFrameView mMainFrame;
	/**
	 * HistoryNavigationData per revision, in insertion order.
	 */
	private ArrayList mHistories;
	/**
	 * Every HistoryNavigationCompData, whether or not it found a revision.
	 */
	private ArrayList mHistoriesDetail;
	private NListView mList;
	/**
	 * -1 means none chosen; getSelectedRevision reports 0 instead while revisions exist.
	 */
	private int mSelectedRevision;
	private boolean mIsRevertMode;
	private int mSelectedDetail;
	Toast mToast;

	private HistoryNavigationManager$ToastHandler mToastHandler;
	public static ArrayList findItemsByPage(ArrayList list, int page) {
		ArrayList returnList = new ArrayList();
		for(int i = 0; i < list.size(); i++) {
			HistoryNavigationCompData data = (HistoryNavigationCompData)list.get(i);
			if(data != null) {
				if(page == data.getPage()) {
					returnList.add(data);
				}
			}
		}
		return returnList;
	}
	public static ArrayList findItemsByUniqueZOrder(ArrayList list, int uniqueKey) {
		ArrayList returnList = new ArrayList();
		for(int i = 0; i < list.size(); i++) {
			HistoryNavigationCompData data = (HistoryNavigationCompData)list.get(i);
			if(data != null) {
				if(uniqueKey == data.getUniqueCompId()) {
					returnList.add(data);
				}
			}
		}
		return returnList;
	}
	/**
	 * Counts records per page; e.g. records on pages 1, 1 and 2 give {1: 2, 2: 1}.
	 */
	public static SparseIntArray getItemPages(ArrayList list) {
		SparseIntArray tmp = new SparseIntArray();
		for(int i = 0; i < list.size(); i++) {
			HistoryNavigationCompData data = (HistoryNavigationCompData)list.get(i);
			if(data != null) {
				tmp.put(data.getPage(), tmp.get(data.getPage(), 0) + 1);
			}
		}
		return tmp;
	}
	public static SparseIntArray getItemUniqueZOrders(ArrayList list) {
		SparseIntArray tmp = new SparseIntArray();
		for(int i = 0; i < list.size(); i++) {
			HistoryNavigationCompData data = (HistoryNavigationCompData)list.get(i);
			if(data != null) {
				int uniqueKey = data.getUniqueCompId();
				tmp.put(uniqueKey, tmp.get(uniqueKey, 0) + 1);
			}
		}
		return tmp;
	}
	public HistoryNavigationManager(MainFrameView mainFrame) {
		mMainFrame = mainFrame;
		initToast();
		mHistories = new ArrayList();
		mHistoriesDetail = new ArrayList();
		mSelectedRevision = -1;
		mSelectedDetail = -1;
	}
	
	/**
	 * Returns the smallest version; the list must not be empty, since get(0) throws on an empty
	 * list.
	 */
	public static int findFirstVersion(ArrayList list) {
		int firstVer = ((HistoryNavigationCompData)list.get(0)).version;
		for(int i = 1; i < list.size(); i++) {
			if(firstVer > ((HistoryNavigationCompData) list.get(i)).version) {
				firstVer = ((HistoryNavigationCompData) list.get(i)).version;
			}
		}
		return firstVer;
	}

	private void initToast() {
		mToastHandler = new HistoryNavigationManager$ToastHandler(this);
		mToast = new Toast(mMainFrame.getContext());
		// The actual hide comes from the handler 1500 ms after each show.
		mToast.setDuration(10000);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(new HistoryNavigationManager$ToastTextView(this, mMainFrame.getContext()));
	}
	
	private void requestToastCancel() {
		// Dropping the pending cancel first restarts the timer, so a newer text is not cut short
		// by an older request.
		mToastHandler.removeMessages(HistoryNavigationManager$ToastHandler.MESSAGE_CANCEL_TOAST);
		mToastHandler.sendEmptyMessageDelayed(HistoryNavigationManager$ToastHandler.MESSAGE_CANCEL_TOAST, 1500);
	}

	private void update(HistoryNavigationCompData data) {
		if(data != null) {
			// A record whose version matches no revision stays only in the flat list until
			// ForceUpdate attaches it.
			HistoryNavigationData revData = findRevision(data.version);
			if(revData != null) {
				revData.addItem(data);
			}
		}
	}

	/**
	 * Rebuilds each revision's record list from the flat list, which is needed after revisions are
	 * added or renumbered.
	 */
	public void ForceUpdate() {
		for(int i = 0; i < getRevisionSize(); i++) {
			getRevision(i).clearItem();
		}
		for(int i = 0; i < getItemSize(); i++) {
			update(getItem(i));
		}
	}

	public void addItem(int id, int type, int index, int page, int ver,
			int zorder, String name, String value, String srcValue, boolean selectedValue) {
		HistoryNavigationCompData item = new HistoryNavigationCompData(page, zorder);
		item.id = id;
		item.compType = type;
		item.docIndex = index;
		item.version = ver;
		// Nulls become empty strings, which isEqualValue's emptiness checks rely on.
		item.name = name == null ? "" : name;
		item.value = value == null ? "" : value;
		item.srcValue = srcValue == null ? "" : srcValue;
		item.setSelectedValue(selectedValue);
		addItem(item);
		update(item);
	}

	public void addItem(HistoryNavigationCompData data) {
		mHistoriesDetail.add(data);
	}

	public void addRevision(String userID, String userName,
			long time, long saveTime, String address) {
		HistoryNavigationRevisionData data = new HistoryNavigationRevisionData();
		data.userID = (userID == null ? "" : userID);
		data.userName = (userName == null ? "" : userName);
		data.time = time;
		data.saveTime = saveTime;
		data.address = address;
		addRevision(data);
	}

	public void addRevision(HistoryNavigationData his) {
		mHistories.add(his);
		for(int i = 0; i < getRevisionSize(); i++) {
			// Every add renumbers all revisions; with three, index 0 gets 3 and index 2 gets 1, so
			// existing version numbers shift.
			getRevision(i).getRevision().version = getRevisionSize() - i;
		}
	}
	
	public void addRevision(HistoryNavigationRevisionData rev) {
		addRevision(new HistoryNavigationData(rev));
	}

	public void clearRevert() {
		for(int i = 0; i < mHistoriesDetail.size(); i++) {
			((HistoryNavigationCompData)mHistoriesDetail.get(i)).selectedValue2 = ((HistoryNavigationCompData)mHistoriesDetail.get(i)).selectedValue;
		}
	}
	
	public void dismiss() {
		if(getListView() != null) {
			for(int i = 0; i < getListView().getSize(); i++) {
				((Adapter)getListView().getListView(i).getAdapter()).dismiss();
			}
		}
		// Removes the temporary voice recording file left in the cache directory.
		String path = OZStorage.tmpCacheDir + "/OZVoiceRecorder_history.m4a";
		File oldHistory = new File(path);
		if(oldHistory.exists()) {
			oldHistory.delete();
		}
	}

	public ArrayList findItemsByPage(int page) {
		return findItemsByPage(mHistoriesDetail, page);
	}
	
	public HistoryNavigationData findRevision(int ver) {
		for(int i = 0; i < getRevisionSize(); i++) {
			HistoryNavigationData revData = getRevision(i);
			if(revData != null) {
				if(revData.getRevisionVersion() == ver) {
					return revData;
				}
			}
		}
		return null;
	}
	public HistoryNavigationCompData getItem(int index) {
		return (HistoryNavigationCompData)mHistoriesDetail.get(index);
	}
	
	public SparseIntArray getItemPages() {
		return HistoryNavigationManager.getItemPages(mHistoriesDetail);
	}
	public int getItemSize() {
		return mHistoriesDetail.size();
	}
	
	public ArrayList getItems() {
		return mHistoriesDetail;
	}

	public NListView getListView() {
		return mList;
	}

	public MainFrameView getMainFrameView() {
		return mMainFrame;
	}

	public ArrayList getRevertData() {
		HashMap<Integer, HistoryNavigationCompData> map = new HashMap();
		ArrayList list = new ArrayList();
		for(int i = 0; i < mHistoriesDetail.size(); i++) {
			HistoryNavigationCompData data = (HistoryNavigationCompData) mHistoriesDetail.get(i);
			// Only records now selected whose state differs from the original; the first such
			// record per component wins.
			if(data.selectedValue && data.selectedValueOriginal != data.selectedValue) {
				Integer key = data.getUniqueCompId();
				if(map.containsKey(key) == false) {
					map.put(key, data);
					list.add(data);
				}
			}
		}
		Collections.sort(list, new Comparator<HistoryNavigationCompData>() {
			@Override
			public int compare(HistoryNavigationCompData lhs, HistoryNavigationCompData rhs) {
				// Orders by page, then z-order, with the difference clamped to -1, 0 or 1; e.g.
				// z-orders 5 and 9 on one page give -4, which becomes -1.
				int ret = lhs.getPage() - rhs.getPage();
				if(ret == 0) {
					ret = lhs.getZOrder() - rhs.getZOrder();
				}
				if(ret < 0) {
					return -1;
				}
				if(ret > 0) {
					return 1;
				}
				return ret;
			}
		});
		return list;
	}

	public HistoryNavigationData getRevision(int index) {
		return (HistoryNavigationData)mHistories.get(index);
	}

	public int getRevisionSize() {
		return mHistories.size();
	}

	public int getSelectedItem() {
		return mSelectedDetail;
	}

	public int getSelectedRevision() {
		if(mSelectedRevision < 0 && (mHistories.isEmpty() == false)) {
			return 0;
		}
		return mSelectedRevision;
	}

	public boolean isRevertMode() {
		return mIsRevertMode;
	}
	
	public void reqestToast(String text) {
		((HistoryNavigationManager$ToastTextView)mToast.getView()).setText(text);
		mToast.show();
		requestToastCancel();
	}

	/**
	 * Copies only references, so both managers share the same revision and record objects.
	 */
	public void setData(HistoryNavigationManager manager) {
		mHistories.clear();
		mHistories.addAll(manager.mHistories);
		mHistoriesDetail.clear();
		mHistoriesDetail.addAll(manager.mHistoriesDetail);
	}
	
	public void setListView(NListView list) {
		mList = list;
	}

	public void setRevert() {
		for(int i = 0; i < mHistoriesDetail.size(); i++) {
			((HistoryNavigationCompData)mHistoriesDetail.get(i)).selectedValue = ((HistoryNavigationCompData)mHistoriesDetail.get(i)).selectedValue2;
		}
	}

	public void setRevertMode(boolean set) {
		if(mIsRevertMode != set) {
			mIsRevertMode = set;
		}
	}

	public void setSelectedItem(int item) {
		mSelectedDetail = item;
	}

	public void setSelectedItem(HistoryNavigationCompData data) {
		for(int i = 0; i < getItemSize(); i++) {
			// If nothing matches, the previous selection is kept.
			if(getItem(i).equals(data)) {
				setSelectedItem(i);
				return;
			}
		}
	}

	public void setSelectedRevision(int revision) {
		mSelectedRevision = revision;
	}

	public void setSelectedRevision(HistoryNavigationData data) {
		for(int i = 0; i < getRevisionSize(); i++) {
			if(getRevision(i).equals(data)) {
				setSelectedRevision(i);
				return;
			}
		}
	}

	public void updateListView() {
		if(mList != null) {
			for(int i = 0; i < mList.getSize(); i++) {
				updateListView(i);
			}
		}
	}
	
	public void updateListView(int index) {
		if(mList != null) {
			if(index < mList.getSize() && index >= 0) {
				// Wrapped adapters are unwrapped before notifying; cast failures are printed and
				// skipped.
				if(mList.getListView(index).getAdapter() instanceof WrapperListAdapter) {
					try {
						((BaseAdapter)((WrapperListAdapter)mList.getListView(index).getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(mList.getListView(index).getAdapter() instanceof BaseAdapter) {
					((BaseAdapter)mList.getListView(index).getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}
}
