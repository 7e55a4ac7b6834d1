/*
 * Mutable holder of three strings (identity, note and userId), built by builder, constructor or
 * setters.
 */
package com.garbevia.easyWeight.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BlackListRequest {

	private String identity;
	private String note;
	private String userId;
}
