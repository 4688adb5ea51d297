/*
 * Checks that CloseView, built from a drawable id, shows that resource's bitmap as its background
 * and measures no larger than the bitmap even when the parent allows 1000 px.
 */
package inlogic.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;

import com.minotra.superdog.J2meTestRunner;
import com.minotra.superdogdeluxe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(J2meTestRunner.class)
public class CloseViewTest {

    @Test
    public void showsTheBitmapAndIsNoLargerThanIt() {
        Context context = RuntimeEnvironment.getApplication();
        CloseView view = new CloseView(context, R.drawable.icon);

        // The cast fails unless the background is a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(48, shown.getHeight());
        // sameAs compares size, config and pixels with a fresh decode of the resource, so the
        // background bitmap is unscaled.
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)));

        // AT_MOST 1000 leaves the view free to grow, so these checks show it stays within the
        // bitmap's 48 px.
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertTrue("width " + view.getMeasuredWidth(), view.getMeasuredWidth() <= 48);
        assertTrue("height " + view.getMeasuredHeight(), view.getMeasuredHeight() <= 48);
    }
}
