/*
 * Holds, as a string constant, this package's cloud-to-device message permission name from the
 * manifest.
 */
package com.torberio.scoopnews;

/**
 * Wrapper class for the application's AndroidManifest.xml file.
 */
public final class Manifest
{
        public static final class permission
        {
            /** Permission granted to this application. */
            public static final String C2D_MESSAGE = "com.torberio.scoopnews.permission.C2D_MESSAGE";
        }
}
