package ca.lorrolio.maxinran.converstory.click;

import android.view.View;

/**
 * Reports the position fixed at construction, not the view's current position, together with the
 * clicked view.
 */
public final class ItemClickListener implements View.OnClickListener {
    final ItemClickCallback callback;
    final int position;

    public ItemClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position, v);
    }

    public interface ItemClickCallback {
        void onItemClick(int position, View view);
    }
}
