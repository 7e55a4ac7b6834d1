/*
 * Carries one blacklist entry as a plain bean; Lombok generates getters, setters, both
 * constructors and a builder.
 */
package com.garbevia.easyWeight.response;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class BlackListResponse {
    private String identity;
    private Timestamp on;
    private String note;
}
