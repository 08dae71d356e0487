/*
 * Spring component that makes the two throwing PackageFileOperations methods unchecked. Any
 * exception from descriptor extraction or unpacking is wrapped in MtpCoreRuntimeException with a
 * matching MtpCoreError, and the descriptor name is attached for extraction failures. The other
 * inherited methods still declare IOException.
 */
package com.valtarex.mtp.core.bundle.filesystem;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.stereotype.Component;

@Component
public class PackageFileSystemOperations extends PackageFileOperations {

    @Override
    public JsonNode extractDescriptor(byte[] byteArr, String descriptorName) {
        try {
            return super.extractDescriptor(byteArr, descriptorName);
        } catch (Exception e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.PACKAGE_DESCRIPTOR_EXTRACT_FAILED, descriptorName);
        }
    }

    @Override
    public String explodePackage(String destinationFolder, byte[] data) {
        try {
            return super.explodePackage(destinationFolder, data);
        } catch (Exception ex) {
            throw new MtpCoreRuntimeException(ex, MtpCoreError.PACKAGE_EXTRACT_FAILED);
        }
    }
}
