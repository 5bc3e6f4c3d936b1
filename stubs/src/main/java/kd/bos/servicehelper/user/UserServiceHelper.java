/*
 * Stand-in for the host platform: the user the host front runs as, set at its start.
 */
package kd.bos.servicehelper.user;

public class UserServiceHelper {

    private static long currentUserId;

    public static long getCurrentUserId() {
        return currentUserId;
    }

    public static void setCurrentUserId(long userId) {
        currentUserId = userId;
    }
}
