/*
 * Checks GetItems against a catalogue of 150 images: page 0 returns the 100 newest and drops a
 * stale entry, page 1 appends the other 50, and a refused sort or a stopped server returns 0 with
 * both lists left unchanged.
 */
package com.zenvenia.hairbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GetItemsTest extends ServerTest {

    @Test
    public void pageZeroReplacesTheListLaterPagesAppendAndFailuresLeaveItAsItWas() throws Exception {
        addItems(1, "Short", 150);
        GridItem stale = new GridItem();
        app.addtoImageList(stale);

        assertEquals(1, load(1, "Latest", 0));
        assertEquals(100, app.getImageListSize());
        assertFalse(app.getmImageList().contains(stale));
        assertEquals(1, load(1, "Latest", 1));
        assertEquals(150, app.getImageListSize());
        // Latest puts newest first, so Short0, the oldest, ends at index 149.
        assertEquals(MEDIA + "Short0.png", app.getmImageList().get(149).getContent());

        assertEquals(0, load(1, "Oldest", 0));
        server.stop();
        assertEquals(0, load(1, "Latest", 0));
        assertEquals(150, app.getImageListSize());
        assertEquals(0, app.getVideoListSize());
    }
}
