/*
 * Keeps a TextView hidden with GONE while its text is empty and VISIBLE otherwise. It checks once
 * at construction and again on every text change it is notified of.
 */
package ca.lorrolio.maxinran.converstory.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public class VisibilityTextWatcher implements TextWatcher {
    private final TextView view;

    public VisibilityTextWatcher(Context context, TextView view) {
        this.view = view;
        // Runs at construction so the view is correct even before any text changes.
        updateVisibility();
    }

    private void updateVisibility() {
        // Only exactly empty text hides the view; a single space still counts as content.
        if (view.getText().toString().equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateVisibility();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
