/*
 * Base fragment wrapping a RecyclerView with an empty-state view, where subclasses supply the
 * layout manager, item decoration and adapter through hooks that onViewCreated calls. Item clicks
 * and long clicks go to callbacks set on the fragment, or else to the host activity cast to the
 * callback interface. Paging uses the loadMoreWork flag: it is set when the last item becomes
 * visible and a request is made, and cleared half a second after addDataForLoadMore adds the new
 * rows. The list field is assigned only in onViewCreated, so setAdapter, setupLoadMoreListener,
 * addDataForLoadMore and scrollToPosition need the view to exist first.
 */
package com.quadaza.scade.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadaza.scade.R;
import com.quadaza.scade.ui.fragment.decorator.SpacesItemDecoration;

import java.util.List;

import me.quadaza.custom.ui.list.BaseQuadaZaAdapter;
import me.quadaza.custom.ui.list.ItemTouchListenerAdapter;
import me.quadaza.custom.ui.list.interfaces.IListClickCallback;
import me.quadaza.custom.ui.list.interfaces.IListFullClickCallback;
import me.quadaza.custom.ui.list.interfaces.IListMoreDataCallback;
import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.custom.utils.UiMain;

public class ListFragment extends Fragment {

    /**
     * Stays null until onViewCreated assigns it.
     */
    protected RecyclerView list = null;
    protected View empty;

    protected BaseQuadaZaAdapter adapter;

    protected IListClickCallback listClickCallback;
    protected IListFullClickCallback listFullClickCallback;

    protected int selectedPosition = -1;

    /**
     * True while a load-more request is pending; it stops the scroll listener from asking again.
     */
    protected boolean loadMoreWork = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        list = (RecyclerView) view.findViewById(android.R.id.list);
        empty = view.findViewById(android.R.id.empty);

        list.setHasFixedSize(false);

        list.setLayoutManager(createLayoutManager());

        RecyclerView.ItemDecoration decoration = createLayoutDecoration();

        if (decoration != null)
            list.addItemDecoration(decoration);

        // createAdapter is consulted only when no adapter is held yet; its default returns null,
        // which leaves the list without an adapter until setAdapter is called.
        if (adapter == null) {
            setAdapter(createAdapter());
        }

        list.addOnItemTouchListener(
                new ItemTouchListenerAdapter(list, new ItemTouchListenerAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        try {
                            // With no callback set, the activity is cast to the interface; a host
                            // that does not implement it throws ClassCastException, which the
                            // catch below logs.
                            if (listClickCallback == null) {
                                ((IListClickCallback) getActivity()).processingItemClick(position);
                            } else {
                                listClickCallback.processingItemClick(position);
                            }
                        } catch (Exception e) {
                            // no click handler available, or it failed: logged, the click is ignored
                            ApiLogWriter.exceptionToFile("ListFragment:onItemClick", e);
                        }
                    }

                    @Override
                    public void onItemLongClick(int position) {
                        try {
                            if (listFullClickCallback == null) {
                                ((IListFullClickCallback) getActivity()).processingLongClick(position);
                            } else {
                                listFullClickCallback.processingLongClick(position);
                            }
                        } catch (Exception e) {
                            // no long click handler available, or it failed: logged, the click is ignored
                            ApiLogWriter.exceptionToFile("ListFragment:onItemLongClick", e);
                        }
                    }

                })
        );
    }

    /**
     * The cast assumes a LinearLayoutManager or subclass; with 20 items totalItemCount is 19, and
     * the request fires when the last visible position is 19; an empty list gives -1, which equals
     * NO_POSITION, so it fires too.
     */
    public void setupLoadMoreListener(final IListMoreDataCallback callback) {
        list.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        if (!loadMoreWork) {
                            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                            int totalItemCount = llm.getItemCount() - 1;
                            int lastVisibleItem = llm.findLastVisibleItemPosition();

                            if (totalItemCount == lastVisibleItem) {
                                loadMoreWork = true;
                                callback.needMoreData();
                            }
                        }
                    }
                }
        );
    }

    public void addDataForLoadMore(List<String> data) {
        adapter.addItems(data);
        // Until this delay ends, scrolling caused by the inserted rows cannot start another
        // request.
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreWork = false;
            }
        }, 500L);
    }

    /**
     * Requires list to be set, which happens in onViewCreated.
     */
    public void setAdapter(BaseQuadaZaAdapter newAdapter) {
        adapter = newAdapter;
        list.setAdapter(adapter);
    }

    /**
     * Replaces the empty-state view; pass true to apply the current empty state to it at once.
     */
    public void setEmptyView(View view, boolean updateVisibility) {
        empty = view;
        if (updateVisibility) {
            changeVisibilityOfEmpty();
        }
    }

    public final void scrollToPosition(final int position) {
        // The delay gives the list time to lay out new items; for a LinearLayoutManager, offset 0
        // aligns the item with the start edge instead of just bringing it into view.
        UiMain.workInMainThreadWithDelay(500, new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager lm = list.getLayoutManager();

                if (lm != null) {
                    if (lm instanceof LinearLayoutManager)
                        ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
                    else
                        lm.scrollToPosition(position);
                }
            }
        });
    }

    /**
     * Shows exactly one of list and empty view, based on the adapter, which must already be set;
     * nothing happens when no empty view exists.
     */
    public void changeVisibilityOfEmpty() {
        if (empty != null) {
            UiMain.workInMainThread(new Runnable() {
                @Override
                public void run() {
                    boolean show = adapter.isEmpty();

                    empty.setVisibility(show ? View.VISIBLE : View.GONE);
                    list.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    public void setOnClickListener(IListClickCallback clickCallback) {
        listClickCallback = clickCallback;
    }

    public void setOnLongClickListener(IListFullClickCallback fullClickCallback) {
        listFullClickCallback = fullClickCallback;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Default is a vertical list in normal, not reversed, order.
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    protected RecyclerView.ItemDecoration createLayoutDecoration() {
        return new SpacesItemDecoration();
    }

    protected BaseQuadaZaAdapter createAdapter() {
        // Default gives no adapter; subclasses override this or call setAdapter.
        return null;
    }
}
