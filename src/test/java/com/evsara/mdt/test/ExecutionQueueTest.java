/*
 * Checks that an ExecutionQueue hands out units in section and sequence order and holds back a
 * unit whose resource is not local. Three units are queued, the second needing a resource marked
 * not local. The queue first answers with the unavailable marker, then calls the given sender once
 * resourceProvisioned reports that resource, and after that the order resumes. jumpToSection then
 * rewinds the queue to a given section.
 */
package com.evsara.mdt.test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.resources.SystemResourceMgr;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.evsara.mdt.MdtTestSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExecutionQueueTest {

    @Test
    public void unitsComeInOrderAndAUnitWaitsForItsResources() throws Exception {
        MdtTestSystem.start();
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Both the resource folder and the in-clear folder of this queue's own resource manager
        // sit under the app files directory.
        ExecutionQueue queue = new ExecutionQueue(new SystemResourceMgr(dir, dir + "/.inclear", true, true, true), false);
        ExecutionUnit first = unit(1, 1, resource(dir, "a", true));
        SystemResource missing = resource(dir, "b", false);
        ExecutionUnit second = unit(1, 2, missing);
        ExecutionUnit third = unit(2, 1, resource(dir, "c", true));
        queue.addToInputQueue(first);
        queue.addToInputQueue(second);
        queue.addToInputQueue(third);

        assertSame(first, queue.getNextExecutionUnit());
        CountDownLatch loaded = new CountDownLatch(1);
        // While the second unit's resource is missing, the queue returns the shared unavailable
        // unit rather than null or the third unit, and keeps the sender for later.
        assertSame(ExecutionQueue.getUnavailableUnit(), queue.getNextExecutionUnitWithSender(unit -> {
            if (unit == second) loaded.countDown();
        }));
        // Reporting the resource as provisioned leads the queue to pass the waiting unit to the
        // sender, possibly on another thread, hence the latch with a 5 s limit.
        queue.resourceProvisioned(missing);
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        assertSame(second, queue.getNextExecutionUnit());
        assertSame(third, queue.getNextExecutionUnit());
        // Past the last unit the queue returns null, not the unavailable marker.
        assertNull(queue.getNextExecutionUnit());

        // Jumping to section 2 makes the third unit, the only one in that section, come out again.
        queue.jumpToSection(2);
        assertSame(third, queue.getNextExecutionUnit());
    }

    private static ExecutionUnit unit(int section, int sequence, SystemResource resource) {
        ExecutionUnit unit = new ExecutionUnit(null, section, sequence);
        // Each unit gets a section with one item and one question.
        unit.setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(section, 1, 1);
        unit.addResource_withKey(resource, resource.getKey());
        return unit;
    }

    private static SystemResource resource(String dir, String key, boolean local) {
        SystemResource resource = new SystemResource(key, key, true, "0", "0", 1, 1, "mp3", dir, dir, dir, "0");
        // isLocal set to false makes any unit needing this resource wait until the resource is
        // provisioned.
        resource.setIsLocal(local);
        return resource;
    }
}
