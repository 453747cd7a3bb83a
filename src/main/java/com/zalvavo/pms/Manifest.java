/*
 * Holds the custom permission name as a string constant.
 */
package com.zalvavo.pms;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE
                = "com.zalvavo.mdp.permission.RECEIVE_ADM_MESSAGE";
    }
}
