/*
 * Runs the run definition from section 0 through calibration, instruction videos, a breather and
 * one describe-picture item until TestDoneActivity starts. The volume step moves the volume bar
 * and waits for Next, the microphone step only waits, and the item gets a typed description. The
 * test then checks the exact order of fragments shown, the transitions around the breather, the
 * saved text response and that the descriptor records a completed call.
 */
package com.melvivik.tell.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.transition.Fade;

import android.widget.EditText;

import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.melvivik.tell.R;
import com.melvivik.tell.components.VolumeSeekBarView;
import com.melvivik.tell.fragments.tests.BreatherTestFragment;
import com.melvivik.tell.fragments.tests.CalibInstructionTestFragment;
import com.melvivik.tell.fragments.tests.DescribePictureTestFragment;
import com.melvivik.tell.fragments.tests.InstructionVideoTestFragment;
import com.melvivik.tell.fragments.tests.MicCalibrationTestFragment;
import com.melvivik.tell.fragments.tests.VolumeCalibrationTestFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A whole short test (run.json): calibration, instructions, a breather and one item, to TestDoneActivity. */
public class TestRunTest extends EngineTestBase {

    @Test
    public void shortTestRunsFromFirstUnitToTestDone() throws Exception {
        // Section 0 makes the run start at the first unit, so the calibration units are included.
        load("run", 0);
        startRun();
        Map<Class<?>, Answer> answers = new HashMap<>();
        // After one virtual second the volume bar is moved to half its maximum through its own
        // change callback, marked as from the user, before waiting for Next.
        answers.put(VolumeCalibrationTestFragment.class, (f, q) -> {
            advance(1000);
            VolumeSeekBarView volume = (VolumeSeekBarView) containerView(R.id.sbVolume);
            volume.onProgressChanged(volume, volume.getMax() / 2, true);
            awaitNextEnabled();
        });
        answers.put(MicCalibrationTestFragment.class, (f, q) -> awaitNextEnabled());
        answers.put(DescribePictureTestFragment.class, (f, q) -> {
            awaitNextEnabled();
            ((EditText) view(f, R.id.etDescription)).setText("A red square.");
        });

        List<Fragment> shown = runToEnd(answers);
        // Instruction fragments appear in this list because runToEnd records them as well, and
        // each new instance is one entry.
        assertEquals(Arrays.asList(CalibInstructionTestFragment.class, VolumeCalibrationTestFragment.class,
                CalibInstructionTestFragment.class, MicCalibrationTestFragment.class,
                InstructionVideoTestFragment.class, BreatherTestFragment.class, InstructionVideoTestFragment.class,
                DescribePictureTestFragment.class), classes(shown));
        // Index 6 is the instruction video shown right after the breather at index 5.
        assertTrue("the unit after the breather fades", shown.get(6).getExitTransition() instanceof Fade);
        // Index 7 is the describe-picture item, the first of its type in the run.
        assertTrue("a new item type does not slide in", shown.get(7).getEnterTransition() == null);
        // The typed description comes back after decryption of the session copy of this response.
        assertEquals("A red square.", response("30510.3511.txt"));
        // The descriptor is read afresh from the test folder, so this checks what the run wrote to
        // disk.
        assertEquals(TestMgr.getCallStateCompletedName(),
                TestDescriptor.getReadOnlyCopy(TestMgr.getTestPath(CODE, pin)).getCallState());
    }
}
