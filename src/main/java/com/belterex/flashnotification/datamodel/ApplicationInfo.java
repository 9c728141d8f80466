package com.belterex.flashnotification.datamodel;

/**
 * An app chosen on the manage screen, stored with Gson in "apps_list"; two entries are the same
 * app when their package names match.
 */
public class ApplicationInfo {
    private String name;
    private String packageName;

    public ApplicationInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Only the package name counts and the display name is ignored. Two null package names are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApplicationInfo)) return false;
        String other = ((ApplicationInfo) o).packageName;
        return packageName == null ? other == null : packageName.equals(other);
    }

    /**
     * Matches equals: the same package name gives the same hash, and null hashes to 0.
     */
    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
