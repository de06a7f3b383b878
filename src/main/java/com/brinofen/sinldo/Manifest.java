package com.brinofen.sinldo;

public final class Manifest {
    public static final class permission {
        /**
         * the application CCP core permission
         */
        public static final String CCP_MESSAGE="com.brinofen.sinldo.permission.CCP_MESSAGE";
    }
}
