/*
 * Checks that the red bar copies its progress into the red field and colours the preview from all
 * three fields, and that an empty field keeps the last colour while the red field still updates.
 */
package oz.viewer.ui.main.overlay;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The memo's colour panel: its red, green and blue bars with their number fields and the preview text.
 */
@RunWith(RobolectricTestRunner.class)
public class AMemoControllerTest {

    @Test
    public void colourBarKeepsTheLastColourWhileAFieldIsNoNumber() {
        Context context = RuntimeEnvironment.getApplication();
        AMemoController memo = new AMemoController(new OverlayLayout(context));
        // The test assigns these views itself because the listener reads the colour fields and
        // writes the preview.
        memo.m_editRed = new EditText(context);
        memo.m_editGreen = new EditText(context);
        memo.m_editBlue = new EditText(context);
        memo.tv_Color = new TextView(context);
        memo.m_editGreen.setText("10");
        memo.m_editBlue.setText("20");
        AMemoColorSeekBarListener red = new AMemoColorSeekBarListener(memo, 0, true);
        // Progress 200, with green 10 and blue 20, gives rgb(200, 10, 20).
        red.onProgressChanged(new SeekBar(context), 200, true);
        assertEquals(Color.rgb(200, 10, 20), memo.tv_Color.getCurrentTextColor());

        // An empty green field holds no number.
        memo.m_editGreen.setText("");
        red.onProgressChanged(new SeekBar(context), 100, true);
        assertEquals("100", memo.m_editRed.getText().toString());
        // The preview keeps rgb(200, 10, 20) even though red is now 100.
        assertEquals(Color.rgb(200, 10, 20), memo.tv_Color.getCurrentTextColor());
    }
}
