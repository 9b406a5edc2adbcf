/*
 * Single-method hook that takes an HRequest and returns an HRequest.
 */
package com.health.net.httprequest.interpolation;

import com.health.net.parame.HRequest;

public interface HttpInterpolationRequest {

    HRequest onHRequest(HRequest request);
}
