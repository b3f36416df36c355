/*
 * addHeaderView wraps each header in a FrameLayout holder that is forced to the grid's inner
 * width. setAdapter wraps the caller's adapter in a HeaderAdapter, which places headers.size()
 * times the column count cells before the real items. In each header row the first cell returns
 * the holder and the other cells return invisible spacers of the holder's height. Every other
 * position is shifted back by that cell count and passed to the wrapped adapter. The choice to
 * wrap is made only when setAdapter runs.
 */
package com.solsavel.minegocio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView whose header views scroll with the items and span the full width. Headers are added
 * before setAdapter; each takes a whole row, the row's other cells stay empty.
 */
public class HeaderGridView extends GridView {

    /**
     * Holders are kept in insertion order, and the index of a holder is the header row it fills.
     */
    private final ArrayList<FrameLayout> headers = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        FrameLayout holder = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                HeaderGridView grid = HeaderGridView.this;
                // The grid's width less its side padding, e.g. 1080 measured with 16 on each side
                // gives 1048, is forced EXACTLY, so the header spans the whole row and not just
                // one column.
                int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        holder.addView(view);
        headers.add(holder);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers or a null adapter the adapter is passed on unwrapped, so nothing is
        // shifted.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private class HeaderAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int columns() {
            // Math.max keeps the count at 1 or more, so the divisions and products below never use
            // zero or a negative column count.
            return Math.max(1, getNumColumns());
        }

        /**
         * E.g. 2 headers in 3 columns take cells 0 to 5, and real item 0 sits at position 6.
         */
        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // position / columns picks the header row, e.g. position 4 in 3 columns is row 1, and
            // since 4 % 3 is 1 it gets a spacer.
            final FrameLayout holder = headers.get(position / columns());
            if (position % columns() == 0) {
                return holder;
            }
            // An empty cell as tall as the header beside it.
            View empty = new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The spacer takes the width it is offered and the holder's last measured
                    // height, so the header row is not cut to a shorter cell.
                    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), holder.getMeasuredHeight());
                }
            };
            empty.setVisibility(View.INVISIBLE);
            return empty;
        }

        @Override
        public int getItemViewType(int position) {
            // ITEM_VIEW_TYPE_IGNORE keeps the grid from recycling header cells and handing them to
            // the wrapped adapter as convertView.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False, since header cells are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its change notices reach the grid directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
