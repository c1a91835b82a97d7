// Stand-in for the vendor's com.ti.common.managedbuild.core.Version: a dotted version, compared by its parts.
package com.ti.common.managedbuild.core;

import java.util.Arrays;

public class Version implements Comparable<Version> {
    private final String[] parts;

    private Version(String[] parts) {
        this.parts = parts;
    }

    /** "3.60.0" or "3.60.0.beta"; trailing ".0" parts do not count. */
    public static Version parse(String text) {
        String[] parts = text.split("\\.");
        int n = parts.length;
        while (n > 1 && parts[n - 1].matches("0+")) {
            n--;
        }
        return new Version(Arrays.copyOf(parts, n));
    }

    public int compareTo(Version other) {
        for (int i = 0; i < Math.min(parts.length, other.parts.length); i++) {
            int c = parts[i].matches("\\d+") && other.parts[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(parts[i]), Long.parseLong(other.parts[i]))
                    : parts[i].compareTo(other.parts[i]);
            if (c != 0) {
                return c;
            }
        }
        return parts.length - other.parts.length;
    }

    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return String.join(".", parts);
    }
}
