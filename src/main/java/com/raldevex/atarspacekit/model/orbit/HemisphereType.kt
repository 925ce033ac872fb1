/*
 * Enumerates hemisphere values by lowercase string, which toString returns and fromString matches
 * exactly.
 */
package com.raldevex.atarspacekit.model.orbit

enum class HemisphereType(private val type: String) {
	UNDEFINED(""),
	EAST("east"),
	WEST("west");
	override fun toString(): String {
		return type;
	}

	companion object {
		@JvmStatic
		@JvmOverloads
		fun fromString(type: String?, defaultValue: HemisphereType = UNDEFINED): HemisphereType {
            // Null or unmatched input yields defaultValue.
            return values().firstOrNull{ it.type == type } ?: defaultValue
		}
	}
}
