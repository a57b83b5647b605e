/*
 * Describes a device by name, Android version and SDK version. Its equals treats the value "0" in
 * the compared object as matching any version, while the name must always match.
 */
package com.webank.wbcloudfaceverify2.Request;

public class Phone {
    String androidVerison;
    String name;
    String sdkVersion;

    public Phone(String name, String version1, String version2) {
        this.name = name;
        this.androidVerison = version1;
        this.sdkVersion = version2;
    }

    /**
     * Only the argument's fields act as wildcards. With the constructor order name, Android, SDK:
     * Phone("X","9","28").equals(Phone("X","0","28")) takes the Android-"0" branch and returns
     * true. Swapping receiver and argument compares all three fields and returns false, because
     * "9" differs from "0". A null field in the argument throws NullPointerException.
     */
    public boolean equals(Object obj) {
        boolean isSame = false;
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // The check uses the exact class, so a subclass of Phone never compares equal.
        if (obj.getClass() != Phone.class) {
            return false;
        }
        Phone another = (Phone) obj;
        if (another.sdkVersion.equals("0") && another.androidVerison.equals("0")) {
            return another.name.equals(this.name);
        }
        if (another.androidVerison.equals("0")) {
            if (another.sdkVersion.equals(this.sdkVersion) && another.name.equals(this.name)) {
                isSame = true;
            }

            return isSame;
        }

        if (another.sdkVersion.equals("0")) {
            if (another.androidVerison.equals(this.androidVerison) && another.name.equals(this.name)) {
                isSame = true;
            }

            return isSame;
        }

        if (another.name.equals(this.name) && another.androidVerison.equals(this.androidVerison) && another.sdkVersion.equals(this.sdkVersion)) {
            isSame = true;
        }

        return isSame;
    }

    public String getAndroidVerison() {
        return this.androidVerison;
    }

    public String getName() {
        return this.name;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public void setAndroidVerison(String str){
        this.androidVerison=str;
    }
    public void setName(String str){
        this.name=str;
    }
    public void setSdkVersion(String str){
        this.sdkVersion=str;
    }

    @Override
    public String toString() {
        return "Phone{" +
                "name='" + name + '\'' +
                ", androidVerison='" + androidVerison + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                '}';
    }
}
