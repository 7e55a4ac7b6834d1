/*
 * Read-only view of a net weight and a passing weight, both as primitive doubles.
 */
package com.garbevia.easyWeight.response;

public interface SalesOrderQuantityInfo {
    double getNetWeight();
    double getPassingWeight();
}
