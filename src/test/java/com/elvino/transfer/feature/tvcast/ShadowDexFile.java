package com.elvino.transfer.feature.tvcast;

import dalvik.system.DexFile;

import java.util.Collections;
import java.util.Enumeration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's DexFile: the JVM runs no dex files, so an app file lists no classes (Robolectric's own
 * DexFile fails on the listing, which the WhisperLink platform reads for its plug-ins).
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    @Implementation
    protected Enumeration<String> entries() {
        return Collections.emptyEnumeration();
    }
}
