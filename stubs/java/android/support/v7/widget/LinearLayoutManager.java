// Stand-in for LinearLayoutManager of the Android Support Library (recyclerview-v7), which no
// reachable registry serves: stacks the item views in a vertical list.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    void addItemView(RecyclerView parent, View itemView) {
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.addView(itemView);
    }
}
