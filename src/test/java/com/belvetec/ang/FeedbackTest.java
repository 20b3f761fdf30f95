/*
 * Drives the feedback screen (QaActivity) under Robolectric after App.logIn, and checks two
 * things: the picture grid's behaviour and what App.SERVER receives. Each test starts from
 * App.reset and acts only through App's click, pick and wait helpers. cell lays out the
 * RecyclerView so its item views exist before a test reaches into them.
 */
package com.belvetec.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void feedbackWithPicturesReachesTheServer() throws Exception {
        App.logIn("max@example.com", "123456");
        QaActivity qa = App.start(QaActivity.class);
        App.click(qa.binding.tvSave);
        // Saving before any text is typed is expected to toast the remark prompt.
        App.waitForToast(qa.getString(R.string.verify_remark_content));
        qa.binding.etNewPwd.setText(" Too slow ");
        // The counter counts the trimmed text: "Too slow" is 8 characters, while the field holds
        // 10 with both spaces.
        assertEquals("8/1000", qa.binding.tvCount.getText().toString());
        App.pick(cell(qa, 0), "one");
        // The grid starts as one add cell, and each pick puts a picture before it, so the count
        // goes 1, 2, 3.
        App.waitFor(() -> qa.binding.rv.getAdapter().getItemCount() == 2);
        App.pick(cell(qa, 1), "two");
        App.waitFor(() -> qa.binding.rv.getAdapter().getItemCount() == 3);
        // Deleting the first picture leaves one picture plus the add cell, so exactly one file URL
        // must be sent.
        App.click(cell(qa, 0).findViewById(R.id.iv_delete));
        assertEquals(2, qa.binding.rv.getAdapter().getItemCount());
        App.click(qa.binding.tvSave);
        App.waitFor(qa::isFinishing);
        JSONObject feedback = App.SERVER.feedback.get(App.SERVER.feedback.size() - 1);
        assertEquals("Too slow", feedback.getString("content"));
        // upload is file URLs each followed by a comma; the pattern admits exactly one URL, so the
        // deleted picture must not be sent.
        assertTrue(feedback.getString("upload").matches("https://api.example/files/[^,]*-picked[^,]*\\.png,"));
    }

    @Test
    public void addCellStaysLastAndStopsAtFivePictures() throws Exception {
        App.logIn("nia@example.com", "123456");
        QaActivity qa = App.start(QaActivity.class);
        for (int i = 1; i <= 5; i++) {
            App.pick(cell(qa, i - 1), "p" + i);
            int count = i + 1;
            App.waitFor(() -> qa.binding.rv.getAdapter().getItemCount() == count);
            // After i pictures the cell at position i is the add cell, which shows no delete icon,
            // so the add cell stays last.
            assertEquals(View.GONE, cell(qa, i).findViewById(R.id.iv_delete).getVisibility());
        }
        // With five pictures the add cell is still present at position 5, and tapping it only
        // toasts the limit.
        App.click(cell(qa, 5));
        App.waitForToast(qa.getString(R.string.max_file_length_tips));
        assertFalse(qa.isFinishing());
    }

    private static View cell(QaActivity qa, int position) {
        // Measuring and laying out into 1000 by 2000 pixels makes the RecyclerView bind its items
        // as child views; without it, getChildAt finds no child.
        qa.binding.rv.measure(0, 0);
        qa.binding.rv.layout(0, 0, 1000, 2000);
        return qa.binding.rv.getChildAt(position);
    }
}
