/*
 * Reads the bundled variants.json asset with Gson into one VariantsRepresentation. That object
 * holds a list of levels, a list of variant sets with their sizes, a map from a level key to a
 * list of strings, and a fallback level string. The instance load opens the asset and passes the
 * stream to the static load, which does the parsing. Level, VariantElem and Size are the nested
 * JSON shapes, and each exposes its data through getters only. Gson fills fields by matching JSON
 * keys to field names, so renaming a field changes the file format this code expects.
 */
package com.evsara.mdt.resources.gradebands;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This File read Variants.JSON file and return Level, Variants and Victims objects.
 */
public class GradeBandVariants {

    /**
     * The finally block closes the asset stream whether parsing succeeds or throws; an asset that
     * cannot be opened raises IOException before the try is reached.
     */
    public VariantsRepresentation load(Resources resources) throws IOException {
        InputStream inputAsset = resources.getAssets().open("variants.json");
        try {
            return load(inputAsset);
        } finally {
            inputAsset.close();
        }
    }

    /**
     * Parses the whole stream as a single JSON object; the stream is not closed here, so the
     * caller owns it and must close it.
     */
    public static VariantsRepresentation load(InputStream inputAsset) {
        Gson gson = new GsonBuilder().create();
        Reader readfromJson = new InputStreamReader(inputAsset);
        VariantsRepresentation variantsRepresentation = gson.fromJson(readfromJson, VariantsRepresentation.class);
        return variantsRepresentation;
    }

    public static class VariantsRepresentation {

        private List    <Level>                 levels;
        private List    <VariantElem>           variants;
        private Map<String, List<String>>       victims;
        private final String                    fallbackLevel;

        public VariantsRepresentation(List<Level> t_levels, List<VariantElem> t_variants,
                                      Map<String, List<String>> t_victims, String fallbackLv) {
            levels          = t_levels;
            variants        = t_variants;
            victims         = t_victims;
            fallbackLevel   = fallbackLv;
        }

        public List<Level> getLevels() {
            return levels;
        }

        public List<VariantElem> getVariants() {
            return variants;
        }

        public Map<String, List<String>> getVictims() {
            return victims;
        }

        public String getFallbackLevel() {
            return fallbackLevel;
        }
    }

    public static class Level {

        private String  id;
        private String  name;
        private Size    size;

        public Level(String id, String name, Size size) {
            this.id     = id;
            this.name   = name;
            this.size   = size;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the id as an int, or -1 when it is null or not a decimal integer, since
         * Integer.parseInt throws NumberFormatException in both cases; for example id "3" gives 3
         * and id "K" gives -1.
         */
        public int getNumber() {
            try {
                return Integer.parseInt(id);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        public String getName() {
            return name;
        }

        public Size getSize() {
            return size;
        }
    }

    public static class VariantElem {

        final Set<String>   variant;
        final Size          variantSize;

        public VariantElem(Set<String> t_variant, Size sz) {
            variant     = t_variant;
            variantSize = sz;
        }

        public Set<String> getVariant() {
            return variant;
        }

        public Size getVariantSize() {
            return variantSize;
        }
    }

    public static class Size {

        final long sizeClear;
        final long sizeEnc;

        public Size(long t_sizeClear, long t_sizeEnc) {
            this.sizeClear  = t_sizeClear;
            this.sizeEnc    = t_sizeEnc;
        }

        public long getSizeClear() {
            return sizeClear;
        }

        public long getSizeEnc() {
            return sizeEnc;
        }
    }
}
