/*
 * Assembles a GraphRequest from an access token, a path and optional query parameters; the
 * parameter Bundle is created only when the first parameter is added.
 */
package com.telvano.sync;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.Date;

final class GraphRequestBuilder {

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;

    GraphRequestBuilder(AccessToken accessToken, String graphPath) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
    }

    GraphRequestBuilder fields(String fields) {
        if (parameters == null) {
            parameters = new Bundle();
        }
        parameters.putString("fields", fields);
        return this;
    }

    GraphRequestBuilder since(Date sinceDate) {
        // A zero date adds no since parameter; otherwise the milliseconds are divided down to
        // whole seconds, so 1999 ms becomes 1.
        if (sinceDate.getTime() != 0) {
            if (parameters == null) {
                parameters = new Bundle();
            }
            parameters.putLong("since", sinceDate.getTime() / 1000);
        }
        return this;
    }

    GraphRequest build() {
        GraphRequest graphRequest = new GraphRequest(accessToken, graphPath);
        // Parameters are set only when fields or since has added one.
        if (parameters != null) {
            graphRequest.setParameters(parameters);
        }
        return graphRequest;
    }
}
