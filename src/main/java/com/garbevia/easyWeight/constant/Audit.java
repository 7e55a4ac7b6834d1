/*
 * The two blacklist categories, one for vehicles and one for drivers.
 */
package com.garbevia.easyWeight.constant;

public enum Audit {
    VEHICLE_BLACKLIST,DRIVE_BLACKLIST
}
