package ca.lorrolio.maxinran.converstory.click;

import android.view.View;

/**
 * Reports the source id fixed at construction together with the clicked view.
 */
public final class ItemClickListener implements View.OnClickListener {
    final ItemClickCallback callback;
    final int sourceId;

    public ItemClickListener(ItemClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(sourceId, v);
    }

    public interface ItemClickCallback {
        void onItemClick(int sourceId, View view);
    }
}
