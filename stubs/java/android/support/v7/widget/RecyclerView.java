// Stand-in for RecyclerView of the Android Support Library (recyclerview-v7), which no reachable
// registry serves; only the members that Alearny calls. It shows one item view per adapter item,
// laid out by its LayoutManager, rebinds them all on notifyDataSetChanged and applies the item
// decorations' offsets as margins. It recycles nothing.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private final List<ItemDecoration> itemDecorations = new ArrayList<>();
    private final State state = new State();
    private LayoutManager layoutManager;
    private Adapter adapter;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub ignores the flag, while the library uses it to avoid relayout when the adapter's
     * contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        // Item views are always laid out anew
    }

    public void addItemDecoration(ItemDecoration decoration) {
        itemDecorations.add(decoration);
        fill();
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        fill();
    }

    public void setAdapter(Adapter adapter) {
        // A null adapter throws here, while the library's setAdapter accepts null to detach the
        // current adapter.
        this.adapter = adapter;
        adapter.recyclerView = this;
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    @SuppressWarnings("unchecked")
    void fill() {
        removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // This stub always passes view type 0, while the library passes the adapter's
            // getItemViewType for each position.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            layoutManager.addItemView(this, holder.itemView);

            Rect offsets = new Rect();
            for (ItemDecoration decoration : itemDecorations) {
                decoration.getItemOffsets(offsets, holder.itemView, this, state);
            }
            MarginLayoutParams params = (MarginLayoutParams) holder.itemView.getLayoutParams();
            params.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
        }
    }

    public static class State {
    }

    public abstract static class LayoutManager {

        abstract void addItemView(RecyclerView parent, View itemView);
    }

    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fill();
            }
        }
    }
}
