/*
 * Checks how starting the framework copies the app config into the var config directory, and how
 * Config.init later keeps or replaces that copy. It also checks how the resource cache reserves
 * its size on disk. Each test starts the system in a @Before step that records the path of the
 * copied App-Config.plist. editCopy then rewrites the copy's version and cacheDefaultSize keys so
 * that Config.init's choice can be observed.
 */
package com.evsara.mdt.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsara.mdt.MdtTestSystem;
import com.evsara.mdt.config.Config;
import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.resources.CacheBalastFile;
import com.evsara.mdt.resources.CacheRegistry;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.utils.PFileUtility;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SystemBootstrapTest {

    private System system;
    private String appConfigCopy;

    @Before
    public void startSystem() {
        system = MdtTestSystem.start();
        // This is the path of the copy; the tests read and edit this file, never the asset.
        appConfigCopy = FileStructure.getInstance().getMDTVarConfigDirectory() + "/App-Config.plist";
    }

    @Test
    public void startCopiesTheConfigsStampedWithTheAppVersion() {
        assertNull(system.getInitError());
        // The copy is stamped with the running app version under "version", which is what lets
        // Config.init tell a current copy from a stale one.
        assertEquals(System.getAppVersion(), new PFileUtility(appConfigCopy).getPlistStringValueForKey("version"));
        assertEquals("http://127.0.0.1:8089/mdt", NetworkConfig.getInstance().getPrimaryServiceRootUrl());
    }

    @Test
    public void aCopyOfAnotherVersionIsReplacedByTheAsset() {
        // With the current version stamped, Config.init keeps the copy, so the edited
        // cacheDefaultSize of "1" survives.
        editCopy(System.getAppVersion(), "1");
        Config.init();
        assertEquals("1", new PFileUtility(appConfigCopy).getPlistStringValueForKey("cacheDefaultSize"));

        // A different version string makes Config.init replace the copy from the asset, which
        // brings back "4194304".
        editCopy("old", "1");
        Config.init();
        assertEquals("4194304", new PFileUtility(appConfigCopy).getPlistStringValueForKey("cacheDefaultSize"));

        editCopy(System.getAppVersion(), "1");
        // A copy with no version key at all is replaced just like a stale one.
        PFileUtility unversioned = new PFileUtility(appConfigCopy);
        unversioned.getPlistDict().remove("version");
        unversioned.save();
        Config.init();
        assertEquals("4194304", new PFileUtility(appConfigCopy).getPlistStringValueForKey("cacheDefaultSize"));
        // Sets the copy back to the current version and the asset's size so that later tests see
        // the usual values.
        editCopy(System.getAppVersion(), "4194304");
    }

    @Test
    public void theCacheReservesItsSizeOnDiskAndResizes() {
        SystemResourceMgr resources = system.getSystemTestResourceMgr();
        CacheBalastFile balast = CacheRegistry.getInstance().getBalastFile();
        long used = CacheRegistry.getInstance().getBytesUsed();
        assertEquals(4194304, resources.getResourceCacheSize());
        // The ballast file fills the cache size minus the bytes already in use. With 4194304 in
        // total and u bytes used, the file is 4194304 - u bytes long.
        assertEquals(4194304 - used, new File(balast.getFilepath()).length());

        assertTrue(resources.resizeResourceCache(2000000));
        assertEquals(2000000 - used, new File(CacheRegistry.getInstance().getBalastFile().getFilepath()).length());
        // The ballast file is fetched again from the registry after the resize, and its path now
        // ends in the new size.
        assertTrue(CacheRegistry.getInstance().getBalastFile().getFilepath().endsWith(".2000000"));
        // Resizes back so the cache matches the default size for the other tests.
        assertTrue(resources.resizeResourceCache(4194304));
    }

    private void editCopy(String version, String cacheSize) {
        PFileUtility copy = new PFileUtility(appConfigCopy);
        copy.setPlistValueForKey_object("version", version);
        copy.setPlistValueForKey_object("cacheDefaultSize", cacheSize);
        copy.save();
    }
}
