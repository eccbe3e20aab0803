/*
 * Builds a SystemResourceMgr over a folder with one empty stored file. It checks that the resource
 * table is rebuilt from the file name alone, with lookups by key and through the translator
 * dictionary.
 */
package com.evsara.mdt.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import com.evsara.mdt.MdtTestSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SystemResourceMgrTest {

    @Test
    public void theTableIsRebuiltFromStoredFileNames() throws Exception {
        MdtTestSystem.start();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File store = new File(dir, "resources");
        store.mkdirs();
        // The file is empty, so its name alone must yield key urn:a/1 with grade band 2, as the
        // assertions below expect.
        assertTrue(new File(store, "$75$72$6e$3a$61$2f$31.2.mp3.enc").createNewFile());

        SystemResourceMgr mgr = new SystemResourceMgr(store.getPath(), dir + "/.inclear", true, true, true);
        assertTrue(mgr.addContentFolder(store.getPath()));
        mgr.setTranslatorDictionary(Collections.singletonMap("rid7", "urn:a/1"));

        assertTrue(mgr.isResourceLocal("urn:a/1"));
        // rid7 resolves through the translator dictionary set just above.
        assertTrue(mgr.isResourceLocal("rid7"));
        assertFalse(mgr.isResourceLocal("urn:a/2"));
        SystemResource resource = mgr.getResource("rid7");
        assertEquals("urn:a/1", resource.getKey());
        assertEquals("2", resource.getGradeBand());
        // The execution path keeps the stored name without .enc, under the .inclear folder.
        assertEquals(dir + "/.inclear/$75$72$6e$3a$61$2f$31.2.mp3", resource.getExecutionFilePath());
    }
}
