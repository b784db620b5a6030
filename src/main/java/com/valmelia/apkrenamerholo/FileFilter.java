/*
 * Rejects a fixed set of directory names, given either bare or with a leading slash, so a scan can
 * skip them. The File overload compares the whole path string, so "/proc" is rejected but
 * "/proc/self" or "/mnt/proc" passes.
 */
package com.valmelia.apkrenamerholo;

import java.io.File;

public class FileFilter {

    public static boolean isValid(String s) {
        if (s.equals("d")) return false;
        if (s.equals("/d")) return false;

        if (s.equals("acct")) return false;
        if (s.equals("/acct")) return false;

        if (s.equals("dev")) return false;
        if (s.equals("/dev")) return false;

        if (s.equals("etc")) return false;
        if (s.equals("/etc")) return false;

        if (s.equals("proc")) return false;
        if (s.equals("/proc")) return false;

        if (s.equals("sys")) return false;
        if (s.equals("/sys")) return false;

        if (s.equals("system")) return false;
        if (s.equals("/system")) return false;

        if (s.equals("vendor")) return false;
        if (s.equals("/vendor")) return false;

        if (s.equals("efs")) return false;
        if (s.equals("/efs")) return false;

        return true;

    }

    /**
     * FileExplorer2 calls this on each listed entry before it considers recursing.
     */
    public static boolean isValid(File f) {
        return isValid(f.toString());
    }

}
