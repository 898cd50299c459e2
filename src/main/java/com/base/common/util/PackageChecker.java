package com.base.common.util;

/**
 * Tells whether a package name is one of the app's own, that is one listed in
 * AppUtils2.packageNames (empty entries name no package).
 */
public final class PackageChecker {

    public static boolean check(String packageName) {
        for (String name : AppUtils2.packageNames) {
            if (!name.isEmpty() && name.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
