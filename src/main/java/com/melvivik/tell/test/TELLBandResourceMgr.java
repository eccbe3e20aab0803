/*
 * Maps grade band numbers to their resource sets and reads each band's resource list from a
 * definition file. A lazily created singleton holds one TELLBandResources per configured level,
 * keyed by level number. Loading, cancelling and resetting are forwarded to those objects after
 * the system resource manager pins, unpins or drains downloads. Static helpers validate band
 * numbers through TELLBandResourcesEnum, locate the definition file, detect whether it is
 * encrypted, decrypt it to a temporary clear copy when needed and parse its JSON with Gson.
 */
package com.melvivik.tell.test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melvivik.tell.test.representation.TELLResource;
import com.melvivik.tell.test.representation.TELLTestRepresentationBandResources;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.TestMgr;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TELLBandResourceMgr {

    private static TELLBandResourceMgr mdtBandResourceMgr;
    private static final long ONE_GIGABYTE_IN_BYTES = 1024L * 1024L * 1024L;
    /**
     * Levels are captured once at class initialisation and shared by the size table below and the
     * constructor.
     */
    private static final List<GradeBandVariants.Level> levels = GradeBandsLevels.getInstance(SystemConfig.context).getGradeBands();
    /**
     * Clear sizes in gigabytes, one entry per level that has a size, in level-list order.
     */
    static Float bandsResourceSizesGB[];
    private static final int numLevels;

    static {
        List<Float> bands = new ArrayList<>();
        for (int level = 0; level<levels.size(); level++) {
            GradeBandVariants.Size size = levels.get(level).getSize();
            // A level with no size gets no entry, so the table and numLevels can be shorter than
            // the level list and later positions shift down by one. Example: a clear size of
            // 536870912 bytes divided by 1073741824 gives 0.5.
            if (size==null) {continue;}
            bands.add(size.getSizeClear()/(float)ONE_GIGABYTE_IN_BYTES);
        }
        bandsResourceSizesGB = bands.toArray(new Float[]{});
        numLevels = bands.size();
    }

    /**
     * One entry per configured level, keyed by level number; filled in the constructor and only
     * read afterwards.
     */
    private final Map<Integer, TELLBandResources> mdtBandResources = new HashMap<>();

    private TELLCacheSettingsListener currentDownloadSettingsController;
    private ExecutionQueue currentExecutionQueue;
    private boolean isOperationsCancelled = false;
    private SystemResourceMgr resourceMgr;


    /**
     * Construct a TELLBandResourceMgr component with one TELLBandResources per grade band level
     */
    private TELLBandResourceMgr() {
        this.resourceMgr = com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr();

        for (GradeBandVariants.Level level : levels) {
            mdtBandResources.put(level.getNumber(), new TELLBandResources(level.getNumber()));
        }

        Logger.log(2, "Using MDTSystem ResourceMgr");
        Logger.log(3, "BandResourceMgr Initialization completed");
    }


    public static TELLBandResourceMgr getInstance() {
        // The null check and the creation both happen under the class lock, so concurrent first
        // callers receive the same instance.
        synchronized (TELLBandResourceMgr.class){
            if (mdtBandResourceMgr==null) {
                mdtBandResourceMgr = new TELLBandResourceMgr();
            }
        }

        return mdtBandResourceMgr;
    }


    /**
     *
     * @param value Band value
     * @return true if the value matches a known grade band level
     */
    public static boolean isBandValueValid(int value) {
        GradeBandVariants.Level level = TELLBandResourcesEnum.getTELLBandResource(value);
        // The lookup returns the NA sentinel rather than null when no level matches, so the NA
        // comparison is what rejects unknown numbers.
        return level != null && level != TELLBandResourcesEnum.NA;
    }


    public static String getBandName(int value) {

        // An unknown value yields the NA sentinel's id instead of throwing.
        return TELLBandResourcesEnum.getTELLBandResource(value).getId();
    }


    public static String getBandDefinitionPath(int value) {

        // The band number in decimal becomes the file name inside the exams bands directory; band
        // 3 maps to that directory plus the component 3.
        return FileMgr.appendPathComponentToPath(Integer.toString(value), com.evsara.mdt.system.System.getInstance().getMDTSFS().getMDTVarExamsBandsDirectory());
    }


    public static boolean isBandDefinitionFileEncrypted(int value) throws IOException {
        // An unknown band is reported as not encrypted without touching any file.
        if (!isBandValueValid(value)) {
            Logger.log(5, "wrong band specifier:{}", value);
            return false;
        }
        boolean result;

        String bandDefinitionFilePath = getBandDefinitionPath(value);
        // Only the first 128 bytes are examined, decoded with the platform default charset. The
        // file counts as in-clear when both "resources" and "{" occur at an index above zero;
        // {"resources":{ has "{" last at 13 and "resources" at 2, so it is clear, while text whose
        // only brace is the very first character is treated as encrypted.
        byte[] bytes = FileMgr.readFirstNBytesFromFile(bandDefinitionFilePath, 128);
        String s = new String(bytes);
        if (s.lastIndexOf("resources")>0 && s.lastIndexOf("{")>0) {
            Logger.log(1, "test definition {} is in-clear", bandDefinitionFilePath);
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     *
     * @param value Band value
     * @return null if value is not a valid band or the definition cannot be decrypted
     */
    public static TELLTestRepresentationBandResources getTestRepresentationBandResourcesFromFile(int value) throws IOException {
        if (!isBandValueValid(value)) {
            Logger.log(5, "wrong band specifier:%d", value);
            return null;
        }

        String bandDefinitionFilePath = getBandDefinitionPath(value);

        Logger.log(2, "getting json dictionary from {} file", bandDefinitionFilePath);

        // check if file in-clear or encrypted and decrypt if necessary
        boolean isEncrypted= isBandDefinitionFileEncrypted(value);
        String filePathToUse;
        if (isEncrypted) {
            Logger.log(2, "using encrypted band definition file:{}", bandDefinitionFilePath);
            // The clear copy goes to the decrypted-files directory, named after the band number;
            // any stale copy is deleted first so decryption writes a fresh file.
            filePathToUse = FileStructure.getInstance().getMDTDecryptedFilesDirectory() + "/" + String.format("%d", value);
            FileMgr.rmFileIfExists(filePathToUse);
            Logger.log(1, "decrypting band definition to file:{}", filePathToUse);
            // On decryption failure any partial clear output is removed and null is returned
            // before parsing is attempted.
            if (!Cryptor.decryptDataFromFileToFile(bandDefinitionFilePath, filePathToUse)) {
                Logger.log(4, "removing clear band definition file {} if exists", filePathToUse);
                FileMgr.rmFileIfExists(filePathToUse);
                return null;
            }
        } else {
            Logger.log(2, "using clear test definition file:{}", bandDefinitionFilePath);
            filePathToUse = bandDefinitionFilePath;
        }

        // Read string from file
        String fileContentString = FileMgr.readTextFile(filePathToUse);
        // Initialize dictionary

        JsonDeserializer<TELLTestRepresentationBandResources> deserializer = new JsonDeserializer<TELLTestRepresentationBandResources>() {
            @Override
            public TELLTestRepresentationBandResources deserialize(
                    JsonElement json,
                    Type typeOfT,
                    JsonDeserializationContext context) throws JsonParseException {
                // The expected layout is a top-level resources object holding numeric
                // totalClearBytes and totalEncryptedBytes plus an optional resource array; if a
                // required member is missing, get returns null and the chained call throws.
                JsonObject jsonObject = json.getAsJsonObject().get("resources").getAsJsonObject();
                TELLTestRepresentationBandResources dictionary = new TELLTestRepresentationBandResources();
                dictionary.setTotalClearBytes(jsonObject.get("totalClearBytes").getAsLong());
                dictionary.setTotalEncryptedBytes(jsonObject.get("totalEncryptedBytes").getAsLong());

                JsonElement jsonResources = jsonObject.get("resource");
                ArrayList<TELLResource> resources = new ArrayList<>();
                // Without a resource array the dictionary gets an empty list rather than null.
                if (jsonResources != null) {
                    for (JsonElement r : jsonResources.getAsJsonArray()) {
                        // Each element goes back through Gson's context, so TELLResource is mapped
                        // by Gson's default or separately registered rules.
                        resources.add(context.<TELLResource>deserialize(r, TELLResource.class));
                    }
                }
                dictionary.setResources(resources);
                return dictionary;
            }
        };
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(TELLTestRepresentationBandResources.class, deserializer);
        Gson gson = gsonBuilder.create();

        TELLTestRepresentationBandResources testRepresentationBandResources = gson.fromJson(fileContentString, TELLTestRepresentationBandResources.class);

        // The decrypted clear copy is deleted once parsing has finished, so it does not stay on
        // disk after this call.
        if (isEncrypted) {
            Logger.log(2, "removing clear file {} if exists", filePathToUse);
            FileMgr.rmFileIfExists(filePathToUse);
        }

        Logger.log(3, "JSON dictionary initialized from band definition");

        return testRepresentationBandResources;
    }


    public static int getNumberOfBands() {

        // Counts only levels that have a size, matching the length of bandsResourceSizesGB rather
        // than the full level list.
        return numLevels;
    }


    // Interface methods

    public TELLBandResources getBandResources(int value) {
        if (!isBandValueValid(value)) {
            return null; // wrong value
        }

        return mdtBandResources.get(value);
    }


    public boolean loadBand(int value, Result result) throws IOException {
        TELLBandResources bandResources = getBandResources(value);

        // The band is pinned in the system resource manager by its id before the band's own load
        // runs.
        com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().pinGradeBand(getBandName(value));

        return bandResources.loadBand(result);
    }


    public void sendCancelSignal() throws InterruptedException {

        // Pending downloads are drained first, then every band is told to cancel.
        NetworkMgr.getInstance().getDownloadMgr().drainDownloadQueue();

        for (TELLBandResources bandResources : mdtBandResources.values()) {
            bandResources.sendCancelSignal();
        }
    }


    public void resetCancelSignal() {

        // All cached resources are unpinned, releasing pins made by loadBand, before each band's
        // cancel state is cleared.
        com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().unpinAllCachedResources();

        for (TELLBandResources bandResources : mdtBandResources.values()) {
            bandResources.resetCancelSignal();
        }
    }


    public float getBandSize(int value) {
        // The band value is used directly as the index into the size table; unknown values give 0.
        if (isBandValueValid(value))
            return bandsResourceSizesGB[value];

        return 0f;
    }


    public void setCurrentDownloadSettingsController(TELLCacheSettingsListener currentDownloadSettingsController) {
        this.currentDownloadSettingsController = currentDownloadSettingsController;
    }


    public TELLCacheSettingsListener getCurrentDownloadSettingsController() {
        return currentDownloadSettingsController;
    }


    public static class TELLBandResourcesEnum {

        private int code;
        private String msg;

        /**
         * Sentinel returned for unmatched numbers; it is not part of the configured level list.
         */
        private static final GradeBandVariants.Level NA = new GradeBandVariants.Level("0", "NA",
                new GradeBandVariants.Size(0L, 0L));

        private static final GradeBandsLevels gradeBands = GradeBandsLevels.getInstance(SystemConfig.context);

        public static GradeBandVariants.Level getTELLBandResource(int value) {
            // Linear scan of the configured levels; the first level whose number equals the value
            // is returned.
            for(GradeBandVariants.Level level:gradeBands.getGradeBands()){
                if(level.getNumber() == value){
                    return level;
                }
            }
            return NA;
        }

        public static List<GradeBandVariants.Level> values() {
            // Hands back the list obtained from GradeBandsLevels; no copy is made here.
            List<GradeBandVariants.Level> levels = gradeBands.getGradeBands();
            return levels;
        }

        TELLBandResourcesEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        @Override
        public String toString() {
            return "TELLBandResourcesEnum{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
