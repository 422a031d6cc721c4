/*
 * Stand-in for androidx.appcompat.widget.Toolbar (AppCompat is not served as a jar): the
 * framework's Toolbar under AppCompat's name, with the members this app calls.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnMenuItemClickListener extends android.widget.Toolbar.OnMenuItemClickListener {
    }
}
