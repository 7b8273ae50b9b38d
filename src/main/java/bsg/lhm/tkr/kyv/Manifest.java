/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package bsg.lhm.tkr.kyv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="bsg.lhm.tkr.kyv.permission.C2D_MESSAGE";
    }
}
