/*
 * Plain AutoCompleteTextView subtype whose two-argument constructor lets XML layouts inflate it.
 */
package me.lannolio.komuter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class StationAutoCompleteTextView extends AutoCompleteTextView {
    public StationAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
