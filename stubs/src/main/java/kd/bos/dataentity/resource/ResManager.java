/*
 * Stand-in for the host platform: the resource text of a key; the stand-in has no resource files
 * and returns the text that the caller carries.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        return description;
    }
}
