/*
 * Turns taps and long presses on a RecyclerView into item positions for an OnItemClickListener.
 * Every intercepted touch event is fed to a GestureDetector and then released by returning false,
 * so the RecyclerView keeps its own scrolling and child handling. The detector's single-tap-up and
 * long-press callbacks look up the child under the touch point and report its layout position.
 */
package me.quadaza.custom.ui.list;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Делегирует клики по элементам RecyclerView методам OnItemClickListener
 */
public final class ItemTouchListenerAdapter implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public interface OnItemClickListener{
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    public ItemTouchListenerAdapter(RecyclerView recyclerView, OnItemClickListener listener){
        mListener = listener;
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(this.recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mListener.onItemClick(getChildPosition(e));
                // True only marks the tap as handled by the detector; the RecyclerView still gets
                // the event because interception returns false.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mListener.onItemLongClick(getChildPosition(e));
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;

    }

    int getChildPosition(MotionEvent e){
        // Uses layout position, which can differ from the adapter position while layout changes
        // are pending.
        return recyclerView.getChildLayoutPosition(recyclerView.findChildViewUnder(e.getX(), e.getY()));
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

}
