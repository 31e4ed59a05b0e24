package com.example.lookupgps;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest; it must match the permission declared there.
         */
        public static final String MAPS_RECEIVE="com.example.lookupgps.permission.MAPS_RECEIVE";
    }
}
