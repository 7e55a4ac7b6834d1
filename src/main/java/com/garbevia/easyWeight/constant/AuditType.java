/*
 * The three kinds of change a record can undergo.
 */
package com.garbevia.easyWeight.constant;

public enum AuditType {
    ADD,
    DELETE,
    UPDATE
}
