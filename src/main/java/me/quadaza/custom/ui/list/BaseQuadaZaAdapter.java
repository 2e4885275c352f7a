/*
 * Holds a flat list of string items for a RecyclerView and lays optional section headers and a
 * trailing load-more row over it. Adapter positions mix three kinds of row: headers keyed by their
 * adapter position in mSections, data rows, and one load-more row at the end while paging is on.
 * sectionedPositionToPosition maps an adapter position back to an index in items. Every change to
 * items ends by posting a notify call to the main thread through UiMain. addItems drives paging by
 * turning load-more on when a full page arrives and off when a batch is empty.
 */
package me.quadaza.custom.ui.list;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.custom.utils.UiMain;

public abstract class BaseQuadaZaAdapter extends RecyclerView.Adapter<BaseQuadaZaVH> {

    /**
     * View types returned by getItemViewType; the header and load-more types are negative and
     * DATA_TYPE is positive.
     */
    protected static final int LOAD_MORE_TYPE = -1;
    protected static final int DATA_TYPE = 1;
    protected static final int SECTION_TYPE = -2;

    /**
     * Keys are adapter positions, not data indices; any key present here makes that position a
     * header row.
     */
    protected SparseArray<String> mSections;
    protected ArrayList<String> items;
    protected boolean isLoadMoreEnabled;
    /**
     * Expected batch size for paging; the default -1 fails the pageSize > 0 test in addItems, so
     * load-more is never turned on.
     */
    protected int pageSize;

    protected BaseQuadaZaAdapter() {
        this.items = new ArrayList<>();
        this.mSections = new SparseArray<>();
        this.isLoadMoreEnabled = false;
        this.pageSize = -1;
    }

    protected BaseQuadaZaAdapter(int pageSize) {
        this();
        this.pageSize = pageSize;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeaderPosition(position)) {
            return SECTION_TYPE;
        } else {
            if (isLoadMoreEnabled && isLoadMore(position)) {
                return LOAD_MORE_TYPE;
            } else {
                return DATA_TYPE;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index in mSections, so the
        // first header gets MAX_VALUE and the second MAX_VALUE - 1.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : super.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        return getDataSizeOnly() + mSections.size() + (isLoadMoreEnabled ? 1 : 0);
    }

    public int getDataSizeOnly() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void addSections(int pos, String header) {
        mSections.put(pos, header);
    }

    public String getItem(int position) {
        // With load-more on, a position that maps past the end of items is the load-more row and
        // yields null instead of an index error.
        return !isLoadMoreEnabled || getDataSizeOnly() > sectionedPositionToPosition(position)
                ? items.get(sectionedPositionToPosition(position))
                : null;
    }

    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition))
            return RecyclerView.NO_POSITION;

        // Each header at or before the position shifts the data index down by one. SparseArray
        // keys are sorted ascending, so the loop stops at the first later header. Example: headers
        // at 0 and 4, position 6 gives offset -2 and data index 4.
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.keyAt(i) <= sectionedPosition) {
                offset--;
            } else {
                break;
            }
        }

        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    public boolean isLoadMore(int pos) {
        // The load-more row is always the last adapter position.
        return isLoadMoreEnabled && pos == getItemCount() - 1;
    }

    public String getLastItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public int getPosition(String item) {
        return items.indexOf(item);
    }

    public void removeItem(int pos) {
        // The pos index is not range-checked; only an empty list is skipped.
        if (!items.isEmpty()) {
            items.remove(pos);
            updateAllAnim();
        }
    }

    public void removeItem(String item) {
        int pos = items.indexOf(item);
        // indexOf uses equals, so only the first equal string is removed.
        if (pos > -1) removeItem(pos);
    }

    public void clearList() {
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, getClass()
                .getSimpleName() + " list was clear");

        if (!items.isEmpty()) {
            items.clear();
            updateAllAnim();
        }
    }

    public void addItemsToStart(List<String> data) {
        addItemsFromPosition(data, 0);
    }

    public void addItemsFromPosition(List<String> data, int pos) {
        addAndCheck(data, pos);
    }

    public void addItemToStart(String data) {
        ArrayList<String> list = new ArrayList<>(1);
        list.add(data);

        addItemsFromPosition(list, 0);
    }

    public void addItem(String data) {
        ArrayList<String> list = new ArrayList<>(1);
        list.add(data);

        addItems(list);
    }

    public void addItems(List<String> data) {
        if (data == null || data.size() == 0) {
            // A null or empty batch means no further pages: load-more is switched off and, if it
            // was on, the list is refreshed.
            enableLoadMore(false, true);
        } else {
            addItemsFromPosition(data, items.size());

            // A batch at least pageSize long suggests another page may follow. With pageSize 20, a
            // batch of 20 keeps load-more on and a batch of 15 turns it off.
            boolean hasMore = pageSize > 0 && pageSize <= data.size();
            // No refresh is requested here because addItemsFromPosition has already posted
            // updateAllAnim.
            enableLoadMore(hasMore, false);
        }
    }

    public void moveItem(int fromPosition, int toPosition) {
        String item = items.remove(fromPosition);
        items.add(toPosition, item);
        moveAnim(fromPosition, toPosition);
        updateAnim(fromPosition);
        updateAnim(toPosition);
    }

    protected void addAndCheck(List<String> data, int pos) {
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, getClass()
                .getSimpleName() + " list size=" + items.size() + " add " + data.size() + " items from " + pos);

        // Counts the incoming strings handled so far; each one's target slot is pos + currentItem.
        int currentItem = 0;
        // An empty list takes the whole batch as is, without the duplicate check below.
        if (items.isEmpty()) {
            items.addAll(data);
        } else {
            for (String item : data) {
                // A string already present (by equals) is moved to its target slot rather than
                // inserted a second time. If it already sits there, that row is only refreshed.
                int itemStartPos = items.indexOf(item);
                if (itemStartPos > -1) {
                    if (itemStartPos != pos + currentItem) {
                        items.remove(item);
                        add(pos + currentItem, item);
                    } else {
                        updateAnim(itemStartPos);
                    }
                } else {
                    add(pos + currentItem, item);
                }

                currentItem++;
            }
        }

        updateAllAnim();
    }

    private void enableLoadMore(boolean isEnable, boolean isInvoke) {
        // Acts only on a real change; isInvoke decides whether the change alone triggers a full
        // refresh.
        if (isLoadMoreEnabled != isEnable) {
            isLoadMoreEnabled = isEnable;
            if (isInvoke) {
                updateAllAnim();
            }
        }
    }

    private void add(int position, String data) {
        // A target at or past the end appends instead of throwing, so pos + currentItem may exceed
        // the current size.
        if (items.size() <= position) {
            items.add(data);
        } else {
            items.add(position, data);
        }
    }

    /**
     * Notifications are posted through UiMain rather than run directly; the logged size is the
     * size when the call was posted.
     */
    public synchronized void moveAnim(final int from, final int to) {
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, getClass()
                .getSimpleName() + " call moveAnim from=" + from + " to=" + to + ". Size=" + items.size());

        UiMain.workInMainThread(new Runnable() {
            @Override
            public void run() {
                notifyItemMoved(from, to);
            }
        });
    }

    public synchronized void updateAllAnim() {
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, getClass()
                .getSimpleName() + " call notifyDataSetChanged Size=" + items.size());

        UiMain.workInMainThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public synchronized void updateAnim(final int pos) {
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, getClass()
                .getSimpleName() + " call updateAnim pos=" + pos + ". Size=" + items.size());

        UiMain.workInMainThread(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(pos);
            }
        });
    }

    public synchronized void removeAnim(final int pos) {
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.CUSTOM, getClass()
                .getSimpleName() + " call removeAnim pos=" + pos + ". Size=" + items.size());

        // The removal notice is posted with a 250 ms delay, unlike the other notify helpers.
        UiMain.workInMainThreadWithDelay(250L, new Runnable() {
            @Override
            public void run() {
                notifyItemRemoved(pos);
            }
        });
    }

}
