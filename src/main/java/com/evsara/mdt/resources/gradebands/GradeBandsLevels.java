/*
 * Keeps one process-wide GradeBandsLevels that loads variants.json once through GradeBandVariants.
 * It forwards level, variant, victim-list and fallback-level queries to the parsed result. The
 * first getInstance call decides which Context is used for loading, and later calls return the
 * same object.
 */
package com.evsara.mdt.resources.gradebands;

import android.content.Context;

import com.evsara.mdt.logger.Logger;

import java.util.List;

/**
 * Wrapper for GradeBandVariants
 */
public class GradeBandsLevels {

    private static GradeBandsLevels                     sInstance;
    private GradeBandVariants.VariantsRepresentation    variantsRepresentation;


    public class GradeBand {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Any load failure is logged at level 5 and swallowed, which leaves variantsRepresentation
     * null; the getters below all dereference it, so they require a successful load.
     */
    private GradeBandsLevels(Context context) {
        GradeBandVariants variants = new GradeBandVariants();
        try {
            variantsRepresentation = variants.load(context.getResources());
        } catch (Exception e) {
            Logger.log(5, "Exception while loading variants.json file {0}", e);
        }
    }

    public static GradeBandsLevels getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GradeBandsLevels(context);
        }
        return  sInstance;
    }

    public List<GradeBandVariants.Level> getGradeBands() {
        return variantsRepresentation.getLevels();
    }

    public List<GradeBandVariants.VariantElem> getVariants() {
        return variantsRepresentation.getVariants();
    }

    /**
     * Map.get returns null when the victims map has no entry for the given key.
     */
    public List<String> getGradeBandVictims(String gradeBand) {
        return variantsRepresentation.getVictims().get(gradeBand);
    }

    public String getFallbackLevel() {
        return variantsRepresentation.getFallbackLevel();
    }
}
