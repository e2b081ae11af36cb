/*
 * Tests the Morse page of the main activity: typing shows the code in the output at once, Start
 * flashes the torch one symbol at a time while highlighting the letter being sent, and Cancel
 * stops it. openMorsePage must run first in every test, because it sets activity and input, which
 * the other helpers use. highlighted gives the start of the first ForegroundColorSpan in the
 * input, that is, the letter being sent, or -1 when nothing is highlighted.
 */
package com.prinolix.flashlight.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinolix.flashlight.activity.MyMainActivity;
import com.prinolix.flashlight.AppTest;
import com.prinolix.flashlight.MyApp;
import com.prinolix.flashlight.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MorseTest extends AppTest {
    private MyMainActivity activity;
    private EditText input;

    private void openMorsePage() {
        grantCamera();
        activity = launch().get();
        activity.findViewById(R.id.img_tab_morse).performClick();
        input = pageView(activity, FragmentMorse.class, R.id.input);
    }

    /**
     * Sets the text and reads the output straight away, with no idle, so the encoding must happen
     * on the text change itself.
     */
    private String type(String text) {
        input.setText(text);
        return ((TextView) pageView(activity, FragmentMorse.class, R.id.output)).getText().toString();
    }

    private void tap(int id) {
        pageView(activity, FragmentMorse.class, id).performClick();
        idle(300);
    }

    private int highlighted() {
        ForegroundColorSpan[] spans = input.getText().getSpans(0, input.length(), ForegroundColorSpan.class);
        return spans.length == 0 ? -1 : input.getText().getSpanStart(spans[0]);
    }

    private int hintVisibility() {
        return pageView(activity, FragmentMorse.class, R.id.tv_morse_hint).getVisibility();
    }

    @Test
    public void typingShowsTheCodeAtOnce() {
        openMorsePage();
        assertEquals("...---...", type("sos"));
        assertEquals("...---...", type("SoS"));
        // Spaces are kept, and characters that have no code, such as # and !, are dropped: "s#o!"
        // gives the same "...---" as "so".
        assertEquals("... ---", type("s o"));
        assertEquals("...---", type("s#o!"));
    }

    @Test
    public void startFlashesEachSymbolAndHighlightsItsLetter() {
        openMorsePage();
        type("et"); // "." then "-"
        tap(R.id.start_signal);
        assertFalse(input.isEnabled());
        assertEquals(View.VISIBLE, hintVisibility());

        List<Long> onTimes = new ArrayList<>();
        List<Integer> letters = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        long onSince = 0;
        int letter = -1;
        // Samples the torch every 5 ms until it is off with no on-period open, or until 5 s have
        // passed. Each on-period's length goes to onTimes, and the letter highlighted during it
        // goes to letters.
        while ((MyApp.getInstance().getTorchControl().isLightOn() || onSince != 0)
                && System.currentTimeMillis() < end) {
            idle(0);
            boolean on = flashMode() == 1;
            long now = System.currentTimeMillis();
            if (on && onSince == 0) {
                onSince = now;
            } else if (on) {
                // Read on the later samples of an on-period, so it names the letter whose symbol
                // is being shown.
                letter = highlighted();
            } else if (onSince != 0) {
                onTimes.add(now - onSince);
                letters.add(letter);
                onSince = 0;
            }
            sleep(5);
        }
        idle(0);
        assertEquals(2, onTimes.size());
        // The bounds are wide to absorb polling and scheduling delay, yet they do not overlap: a
        // dot lasts 150 to 600 ms and a dash 900 to 1500 ms.
        assertTrue("dot " + onTimes, onTimes.get(0) >= 150 && onTimes.get(0) < 600);
        assertTrue("dash " + onTimes, onTimes.get(1) >= 900 && onTimes.get(1) < 1500);
        // Letter 0, e, must be highlighted during the dot, and letter 1, t, during the dash.
        assertEquals("[0, 1]", letters.toString());
        assertEquals(0, flashMode());
        assertTrue(input.isEnabled());
        assertEquals(View.INVISIBLE, hintVisibility());
    }

    @Test
    public void startWithNothingToSendShowsTheEmptySignalToast() {
        openMorsePage();
        // Both an empty input and one made only of characters with no code, such as "#?", count as
        // an empty signal: a toast, no light, and the input stays enabled.
        for (String text : new String[]{"", "#?"}) {
            type(text);
            tap(R.id.start_signal);
            assertEquals(activity.getString(R.string.emty_signal), ShadowToast.getTextOfLatestToast());
            assertFalse(MyApp.getInstance().getTorchControl().isLightOn());
            assertTrue(input.isEnabled());
        }
    }

    @Test
    public void cancelStopsTheFlashAndUnlocksTheInput() {
        openMorsePage();
        type("sos");
        tap(R.id.start_signal);
        await(2000, () -> flashMode() == 1);
        await(2000, () -> flashMode() == 0); // the dark gap after the first dot
        tap(R.id.cancel_signal);
        assertEquals(0, flashMode());
        assertTrue(input.isEnabled());
        assertEquals(View.INVISIBLE, hintVisibility());
        // Ten checks 100 ms apart make sure that no later symbol of "sos" lights the torch again
        // after Cancel.
        for (int i = 0; i < 10; i++) {
            sleep(100);
            idle(0);
            assertEquals(0, flashMode());
        }
    }

    @Test
    public void eachSymbolPositionMapsToTheLetterItBelongsTo() {
        openMorsePage();
        type("ab"); // ".-" then "-..."
        FragmentMorse morse = FragmentMorse.getInstance();
        // Positions count symbols across the whole code, not letters: "a" is ".-" at positions 0
        // and 1, and "b" is "-..." at 2 to 5, so position 6 lies past the end and gives null.
        String[] expected = {"a", "a", "b", "b", "b", "b"};
        for (int position = 0; position < expected.length; position++) {
            assertEquals(expected[position], morse.getEncodingText(position).objChar);
        }
        assertNull(morse.getEncodingText(6));
    }
}
