/*
 * Immutable pair of two longs with value equality, a validity test that needs both to be nonzero,
 * and a file name formed from both.
 */
package cn.zenrevik.player.bean;

public class Sign implements Cloneable {
    public final long s1;
    public final long s2;

    public Sign() {
        s1 = 0;
        s2 = 0;
    }

    public Sign(long s1, long s2) {
        this.s1 = s1;
        this.s2 = s2;
    }

    public boolean isVaild() {
        // The no-arg constructor gives (0, 0), which is never valid; (5, 0) is invalid too.
        return s1 != 0 && s2 != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof Sign) {
            Sign other = (Sign) o;
            return other.s1 == s1 && other.s2 == s2;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Sums the two longs and truncates to int, so (1, 2) and (2, 1) share a hash; this stays
        // consistent with equals.
        return (int) (s1 + s2);
    }

    @Override
    public Sign clone() {
        try {
            return (Sign) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toFileName() {
        // (12, 34) gives "12.34".
        return String.valueOf(s1) + "." + s2;
    }
}
