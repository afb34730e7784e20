/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package pb.skipoidhd;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="pb.skipoidhd.permission.C2D_MESSAGE";
    }
}
