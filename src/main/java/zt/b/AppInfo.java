/*
 * Plain holder for a package name, compared by MemoryUtility.checkProgress.
 */
package zt.b;

public class AppInfo {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
