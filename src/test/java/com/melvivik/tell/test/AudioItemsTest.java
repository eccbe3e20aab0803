/*
 * Loads the audio definition resumed at section 1 and answers every listed spoken item type by
 * waiting for the microphone, then runs to the end. It then checks that each answered type was
 * shown. For each expected response it waits for the session file, decrypts it, checks fixed
 * header words and the two item numbers, and checks that recorded data follows.
 */
package com.melvivik.tell.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvivik.tell.fragments.tests.ActBySpeakingTestFragment;
import com.melvivik.tell.fragments.tests.AnswerTheQuestionTestFragment;
import com.melvivik.tell.fragments.tests.AudioResponseTestFragment;
import com.melvivik.tell.fragments.tests.DescribeVideoTestFragment;
import com.melvivik.tell.fragments.tests.ListenWatchExplainTestFragment;
import com.melvivik.tell.fragments.tests.NameObjectTestFragment;
import com.melvivik.tell.fragments.tests.PassageRetellTestFragment;
import com.melvivik.tell.fragments.tests.ReadAlongTestFragment;
import com.melvivik.tell.fragments.tests.ReadAloudTestFragment;
import com.melvivik.tell.fragments.tests.ReadTheSentenceTestFragment;
import com.melvivik.tell.fragments.tests.ReadWordsTestFragment;
import com.melvivik.tell.fragments.tests.RecognizeLetterTestFragment;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Items answered by speaking (audio.json), each writing a recorded .au response. */
public class AudioItemsTest extends EngineTestBase {

    @Test
    public void spokenItemsRecordTheirAnswers() throws Exception {
        load("audio", 1);
        startRun();
        // One answer serves all twelve types: it ignores the fragment and question index and only
        // waits for recording to start and runs briefly (see speak).
        Answer speak = (f, q) -> speak();
        Map<Class<?>, Answer> answers = new HashMap<>();
        for (Class<?> c : Arrays.asList(AudioResponseTestFragment.class, DescribeVideoTestFragment.class,
                AnswerTheQuestionTestFragment.class, ReadTheSentenceTestFragment.class, ReadAloudTestFragment.class,
                ReadAlongTestFragment.class, ReadWordsTestFragment.class, ActBySpeakingTestFragment.class,
                PassageRetellTestFragment.class, ListenWatchExplainTestFragment.class,
                RecognizeLetterTestFragment.class, NameObjectTestFragment.class)) {
            // Every class maps to the same lambda, so the map's key set is exactly the list above
            // and is what the shown classes are checked against.
            answers.put(c, speak);
        }

        // Only the classes are kept; the check below ignores order and repeats, and passes as long
        // as each answered type appeared at least once.
        List<Class<?>> shown = classes(runToEnd(answers));

        assertTrue(shown.containsAll(answers.keySet()));
        // Each pair names a response file first.second.au. A repeated first number, as 20630 with
        // 631 and 632 or 20800 with 801 and 802, means two files share that first number.
        int[][] expected = {{20500, 501}, {20510, 511}, {20520, 521}, {20600, 601}, {20630, 631}, {20630, 632},
                {20640, 641}, {20650, 651}, {20740, 741}, {20790, 791}, {20800, 801}, {20800, 802}, {20840, 841},
                {30020, 3021}};
        for (int[] e : expected) {
            // For {20500, 501} this builds "20500.501.au", which responseBytes looks up as a
            // prefix in the session folder.
            String name = e[0] + "." + e[1] + ".au";
            // ByteBuffer is big-endian by default, so each getInt below reads four bytes at that
            // offset, most significant first.
            ByteBuffer au = ByteBuffer.wrap(responseBytes(name));
            assertEquals(name, 0x2e736e64, au.getInt(0));
            assertEquals(name, 0x726f6469, au.getInt(40));
            assertEquals(name, 7, au.getInt(44));
            assertEquals(name, 1001, au.getInt(48));
            // The ints at offsets 52 and 56 must equal the two numbers in the file name, e.g.
            // 20630 and 632 for 20630.632.au.
            assertEquals(name, e[0], au.getInt(52));
            assertEquals(name, e[1], au.getInt(56));
            // Past the 64 header bytes checked above there must be more than 800 further bytes,
            // and the byte 400 past offset 64 must not be 0xff.
            assertTrue(name + " holds speech", au.capacity() > 64 + 800 && au.get(64 + 400) != (byte) 0xff);
        }
    }
}
