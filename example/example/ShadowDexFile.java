package example;

import dalvik.system.DexFile;

import java.util.Collections;
import java.util.Enumeration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no dex file under Robolectric: a DexFile on the package code path lists no class
 * names, where Robolectric's own would fail.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() {
        return Collections.emptyEnumeration();
    }
}
