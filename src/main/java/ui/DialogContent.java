package ui;

import android.content.Context;
import android.view.View;

/** The view a dialog shows. */
public class DialogContent extends View {
    public DialogContent(Context context) {
        super(context);
    }
}
