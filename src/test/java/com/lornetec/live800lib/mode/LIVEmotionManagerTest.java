/*
 * Checks that LIVEmotionManager turns only known bracketed tokens into image spans and leaves the
 * text itself unchanged.
 */
package com.lornetec.live800lib.mode;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.lornetec.live800lib.mode.EmotionManager.LIVEmotionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LIVEmotionManagerTest {

    /**
     * ChatAdapter shows a text through getShowContent when isEmotionMessage says it has a token.
     */
    @Test
    public void knownTokensBecomeImages() {
        LIVEmotionManager manager = LIVEmotionManager.getInstance();
        String text = "hi [smile] and [nope] [gift]";
        assertTrue(manager.isEmotionMessage(text));
        assertFalse(manager.isEmotionMessage("plain text"));
        // A bracketed token the manager does not know does not make a message an emotion message.
        assertFalse(manager.isEmotionMessage("only [nope]"));

        SpannableString shown = manager.getShowContent(text);
        assertEquals(text, shown.toString());
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        // "[nope]" gets no span, so only "[smile]" and "[gift]" give spans, in text order.
        assertEquals(2, spans.length);
        assertEquals(text.indexOf("[smile]"), shown.getSpanStart(spans[0]));
        // 7 is the length of "[smile]", so the span covers the whole token, brackets included.
        assertEquals(text.indexOf("[smile]") + 7, shown.getSpanEnd(spans[0]));
        assertEquals(text.indexOf("[gift]"), shown.getSpanStart(spans[1]));
        // Bounds of zero width would make the image take no room in the text.
        assertTrue(spans[0].getDrawable().getBounds().width() > 0);
    }
}
