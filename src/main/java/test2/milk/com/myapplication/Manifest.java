/*
 * Holds the app's custom messaging permission name as a string constant.
 */
package test2.milk.com.myapplication;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.milk.mrs.permission.C2D_MESSAGE";
    }
}
