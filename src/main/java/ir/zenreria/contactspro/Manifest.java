package ir.zenreria.contactspro;

/**
 * Contains declarations for additional permissions used by the app.
 */
public final class Manifest {

    /**
     * Lower-case nested name mirrors the platform's Manifest.permission layout, so the constant
     * reads as Manifest.permission.CM_SERVICE.
     */
    public static final class permission {

        /**
         * Custom permission used by the app's services.
         */
        public static final String CM_SERVICE = "ir.zenreria.permissions.CM_SERVICE";
    }
}
