/*
 * Resumes the text definition at section 1 on an extra-large landscape screen and answers each
 * typed, tapped, dragged or chosen text item through its views. Each answer waits for Next before
 * acting, some first assert that the layout is usable, and runToEnd then clicks Next. Afterwards
 * every expected .txt response is decrypted and compared, and the descriptor must count ten
 * responses. The drag helper feeds a built DragEvent sequence straight into the container's drag
 * listener.
 */
package com.melvivik.tell.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.melvivik.tell.R;
import com.melvivik.tell.components.WordCardView;
import com.melvivik.tell.fragments.tests.CompleteSentence3WordTestFragment;
import com.melvivik.tell.fragments.tests.CompleteSentenceTestFragment;
import com.melvivik.tell.fragments.tests.DescribePictureTestFragment;
import com.melvivik.tell.fragments.tests.FindErrorsTestFragment;
import com.melvivik.tell.fragments.tests.LetterSoundCorrespondenceTestFragment;
import com.melvivik.tell.fragments.tests.MoveTextTestFragment;
import com.melvivik.tell.fragments.tests.ReadAndSummTestFragment;
import com.melvivik.tell.fragments.tests.WordRecognitionTestFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Items answered with typed, tapped or moved text (text.json), each writing a .txt response. */
public class TextItemsTest extends EngineTestBase {

    /**
     * The large landscape configuration and native graphics give the layout sizes and visible
     * rects the one-row and in-window checks below rely on.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textItemsRunAndWriteTheirAnswers() throws Exception {
        load("text", 1);
        startRun();
        Map<Class<?>, Answer> answers = new HashMap<>();
        answers.put(MoveTextTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            // Index 1 drops the answer word over the second word of the sentence; the expected
            // result is "The big dog runs.".
            dragWordBefore(f, 1);
        });
        answers.put(CompleteSentenceTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            // The first EditText in depth-first order receives the answer.
            views(f.getView(), EditText.class).get(0).setText("runs");
        });
        answers.put(FindErrorsTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            // Taps reach the words only while this covering view is GONE.
            assertEquals("words open to taps", View.GONE, view(f, R.id.fakeView).getVisibility());
            text(f, "go").performClick();
        });
        answers.put(ReadAndSummTestFragment.class, (f, q) -> {
            // Question 0 fills the summary field and question 1 the answer field.
            EditText field = (EditText) view(f, q == 0 ? R.id.etSummary : R.id.etAnswer);
            awaitNextEnabled();
            assertTrue("field open after the prompt", field.isEnabled());
            if (q == 0) {
                // On the first question, tapping the covering view raises a dialog whose positive
                // button is pressed before the summary is typed.
                view(f, R.id.fakeView).performClick();
                idle();
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
            field.setText(q == 0 ? "Bees make honey in hives." : "In hives.");
        });
        answers.put(LetterSoundCorrespondenceTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            text(f, "hat").performClick();
        });
        answers.put(WordRecognitionTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            for (WordCardView card : views(f.getView(), WordCardView.class)) {
                // Every card whose text is exactly "run" is clicked.
                if (card.getCardText().equals("run")) card.performClick();
            }
        });
        answers.put(CompleteSentence3WordTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            ViewGroup row = (ViewGroup) view(f, R.id.llWordsContainer);
            // Each word must start at or after the right edge of the one before it, so all words
            // sit on one line.
            for (int i = 1; i < row.getChildCount(); i++) {
                assertTrue("one row", row.getChildAt(i).getLeft() >= row.getChildAt(i - 1).getRight());
            }
            for (String w : new String[] {"see", "saw", "big", "small", "dog", "cat", "."}) assertTrue(w, inWindow(text(f, w)));
            assertTrue("video shown", view(f, R.id.vVideoContainer).getHeight() > 0);
            text(f, "saw").performClick();
            text(f, "big").performClick();
            text(f, "dog").performClick();
        });
        answers.put(DescribePictureTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            ((EditText) view(f, R.id.etDescription)).setText("A red square.");
        });

        runToEnd(answers);

        // 20730 gives two files, one per question; 30510 and 30520 hold the same text because both
        // are answered by the describe-picture lambda.
        String[][] expected = {{"20620.621.txt", "The big dog runs."}, {"20670.671.txt", "runs"},
                {"20680.681.txt", "go"}, {"20730.731.txt", "Bees make honey in hives."}, {"20730.732.txt", "In hives."},
                {"20850.851.txt", "hat"}, {"30010.3011.txt", "run"}, {"30500.3501.txt", "I saw a big dog ."},
                {"30510.3511.txt", "A red square."}, {"30520.3521.txt", "A red square."}};
        // TreeMaps keep both sides sorted by file name, so a mismatch shows every difference in
        // one message.
        Map<String, String> want = new TreeMap<>();
        Map<String, String> got = new TreeMap<>();
        for (String[] e : expected) {
            want.put(e[0], e[1]);
            got.put(e[0], response(e[0]));
        }
        assertEquals(want, got);
        // Ten responses, the same as the number of expected files.
        assertEquals(10, TestDescriptor.getReadOnlyCopy(TestMgr.getTestPath(CODE, pin)).getResponseCnt());
    }

    /** Drags the answer word of a move-text item over the sentence word at the index and drops it. */
    private static void dragWordBefore(Fragment f, int index) {
        ViewGroup main = (ViewGroup) view(f, R.id.rlTestMoveWordsContainer);
        ViewGroup sentence = (ViewGroup) view(f, R.id.flSentence);
        // The container's drag listener is read from its private listener info by reflection, so
        // events can go straight to it.
        View.OnDragListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(main, "mListenerInfo"), "mOnDragListener");
        float[] at = new float[2];
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION,
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // Only the location event computes a point; STARTED uses 0, 0, while DROP and ENDED
            // reuse the point found here.
            if (action == DragEvent.ACTION_DRAG_LOCATION) {
                int[] m = new int[2];
                int[] s = new int[2];
                main.getLocationOnScreen(m);
                sentence.getLocationOnScreen(s);
                Rect r = new Rect();
                sentence.getChildAt(index).getHitRect(r);
                // The point is the child's hit rect in container coordinates, one pixel in from
                // its left edge and at its vertical centre; e.g. container at (100, 200), sentence
                // at (150, 260), child left 40 and centre 12 give (91, 72).
                at[0] = s[0] - m[0] + r.left + 1;
                at[1] = s[1] - m[1] + r.centerY();
            }
            listener.onDrag(main, DragEvent.obtain(action, at[0], at[1], 0, 0, 0, null, null, null, null, null, true));
            // 500 ms of virtual time after each event lets the fragment's posted work run before
            // the next event.
            advance(500);
        }
    }
}
