/*
 * Holds one permission-name string constant that code can reference at compile time.
 */
package com.mopub;

public final class Manifest {
   public static final class permission {
		public static final String C2D_MESSAGE="com.example.sampleapp.permission.C2D_MESSAGE";
   }
}
