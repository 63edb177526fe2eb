/*
 * Checks under Robolectric that an anonymous BaseDialog subclass shows the view its buildContent
 * override returns: after show, that view is the first child of the window's content frame and
 * reports itself shown.
 */
package app.dialog;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.DialogContent;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
    @Test
    public void shownSubclassDisplaysBuiltContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogContent content = new DialogContent(activity);
        BaseDialog dialog = new BaseDialog(activity) {
            @Override
            public DialogContent buildContent() {
                return content;
            }
        };

        dialog.show();

        // android.R.id.content is the frame that holds the dialog's set content, so child 0 should
        // be the returned view.
        assertSame(content, ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(content.isShown());
    }
}
