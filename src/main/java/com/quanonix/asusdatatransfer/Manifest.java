/*
 * Exposes the fully qualified name of a custom tunnel permission as a compile-time string
 * constant.
 */
package com.quanonix.asusdatatransfer;

public final class Manifest {
       public static final class permission{
            public static final String TUNNEL_PERMISSION="com.quanonix.asusdatatransfer.perm.TUNNEL_PERMISSION";
        };

}
