/*
 * Checks a parsed test definition by walking its top-level resource list and then its sections;
 * the first failure stops the walk by throwing TELLTestValidationException. A resource passes only
 * when every identity and checksum string is non-empty and both byte counts are positive.
 */
package com.melvivik.tell.test.representation;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class TELLTestDefinitionValidator {

    private static final List<String> SPECIAL_RESOURCE_IDS = Arrays.asList("CalibrationVideo", "OverallVideo", ".Inst");

    private void validate(TELLResource tellResource) throws TELLTestValidationException {
        // TextUtils.isEmpty is true for null or zero-length strings. Example: a resource with
        // clearBytes 0 fails even when all its strings are set.
        if (TextUtils.isEmpty(tellResource.getRid())
                || TextUtils.isEmpty(tellResource.getClearChecksum())
                || TextUtils.isEmpty(tellResource.getEncChecksum())
                || TextUtils.isEmpty(tellResource.getKey())
                || TextUtils.isEmpty(tellResource.getExtension())
                || tellResource.getClearBytes() <= 0
                || tellResource.getEncBytes() <= 0){
            throw new TELLTestValidationException();
        }
    }

    private boolean isSpecialResource(TELLResource resource){
        // Matches by substring, not equality: a RID such as "Section1.Inst" counts as special
        // because it contains ".Inst".
        for (String id : SPECIAL_RESOURCE_IDS){
            if (resource.getRid().contains(id)){
                return true;
            }
        }
        return false;
    }

    public void validate(TELLTestRepresentation testRepresentation) throws TELLTestValidationException{
        for (TELLResource resource : testRepresentation.getResources()){
            validate(resource);
        }
        for (TELLSection section : testRepresentation.getSections()){
            validate(section);
        }
    }

    private void validate(TELLSection tellSection) throws TELLTestValidationException {

    }

    public void validate(TELLTextResource tellTextResource) throws TELLTestValidationException {

    }

    public void validate(TELLAudioResource tellAudioResource) throws TELLTestValidationException {

    }

    public void validate(TELLSectionItem tellSectionItem) throws TELLTestValidationException {

    }

    /**
     * Unchecked, since it extends IllegalStateException, and an inner class, so each instance
     * belongs to a validator.
     */
    public class TELLTestValidationException extends IllegalStateException {

    }
}
