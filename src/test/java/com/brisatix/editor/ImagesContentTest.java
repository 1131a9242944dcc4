/*
 * Exercises the app's images content provider through the ContentResolver. It checks how the
 * provider tells the list URI from an item URI and refuses any other path. Rows come from Device's
 * addRow or from insert, and are read back by type through paths. Both tests expect row ids to
 * count up from 1 within the test.
 */
package com.brisatix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brisatix.editor.DATABASE.ImagesContent;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class ImagesContentTest extends Device {

    /**
     * A URI on the provider's authority that the provider is expected to match neither as the list
     * nor as an item, so each call on it gives that call's refusal value: null, -1 or an empty
     * type.
     */
    private static final Uri OTHER = Uri.parse("content://" + ImagesContent.AUTHORITY + "/picture/abc");

    /**
     * Appends the id as a last path segment, so item(2) names the row with id 2.
     */
    private static Uri item(long id) {
        return Uri.withAppendedPath(ImagesContent.CONTENT_URI, String.valueOf(id));
    }

    private int count(Uri uri) {
        // Counts what the provider returns for uri under the selection img_type = 2; the cursor is
        // closed on return.
        try (Cursor cursor = app.getContentResolver().query(uri, null, "img_type = ?", new String[]{"2"}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void answersTheListAndItemUrisAndRefusesOthers() {
        ContentResolver resolver = app.getContentResolver();
        // The assertions take a.png and b.png to get ids 1 and 2, with types 2 and 3.
        addRow(new File("/a.png"), 2);
        addRow(new File("/b.png"), 3);

        // item URIs ignore the selection; the list URI uses it
        assertEquals(1, count(item(2)));
        // Of the two rows only a.png has type 2, so the filtered list gives 1.
        assertEquals(1, count(ImagesContent.CONTENT_URI));
        assertNull(resolver.query(OTHER, null, null, null, null));

        ContentValues values = new ContentValues();
        values.put("img_type", 2);
        // Row 2, b.png, becomes type 2, so both rows now have type 2.
        assertEquals(1, resolver.update(item(2), values, null, null));
        assertEquals(Arrays.asList("/a.png", "/b.png"), paths(2));
        values.put("img_type", 3);
        // Both type-2 rows move to type 3, so the count is 2.
        assertEquals(2, resolver.update(ImagesContent.CONTENT_URI, values, "img_type = ?", new String[]{"2"}));
        assertEquals(-1, resolver.update(OTHER, values, null, null));

        assertEquals("vnd.android.cursor.dir/vnd.com.brisatix.editor.Provider.picture", resolver.getType(ImagesContent.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.com.brisatix.editor.Provider.picture", resolver.getType(item(1)));
        assertEquals("", resolver.getType(OTHER));

        // Removes a.png, leaving only b.png, now of type 3.
        assertEquals(1, resolver.delete(item(1), null, null));
        assertEquals(Arrays.asList("/b.png"), paths(3));
        assertEquals(-1, resolver.delete(OTHER, null, null));
        assertEquals(1, resolver.delete(ImagesContent.CONTENT_URI, "img_type = ?", new String[]{"3"}));
        assertEquals(0, paths(3).size());
    }

    @Test
    public void insertGivesTheNewRowsUriOrMinusOneForARejectedRow() {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("img_path", "/c.png");
        values.put("img_name", "c.png");
        values.put("img_date", 0);
        values.put("img_type", 2);

        assertEquals(item(1), resolver.insert(ImagesContent.CONTENT_URI, values));
        // The new id comes from the table, not from the 7 in the URI given to insert.
        assertEquals(item(2), resolver.insert(item(7), values));
        values.remove("img_name");
        // Without img_name the row is rejected, and insert still answers a URI, with -1 as its id,
        // rather than null.
        assertEquals(item(-1), resolver.insert(ImagesContent.CONTENT_URI, values));
        assertNull(resolver.insert(OTHER, values));
        // The rejected insert left no row, so only the two accepted ones are stored.
        assertEquals(Arrays.asList("/c.png", "/c.png"), paths(2));
    }
}
