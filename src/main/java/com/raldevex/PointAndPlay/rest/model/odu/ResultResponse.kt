/*
 * Payload-free modem response carrying only a request result, by default a fresh RequestResult.
 */
package com.raldevex.PointAndPlay.rest.model.odu

import com.raldevex.PointAndPlay.rest.model.ModemResponse

class ResultResponse(
	requestResult: ModemResponse.RequestResult = ModemResponse.RequestResult()
) : ModemResponse<Unit>(null, requestResult)
