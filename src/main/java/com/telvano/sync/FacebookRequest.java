/*
 * Wraps a prepared GraphRequest as a lazy Single and leaves turning the response into a result to
 * subclasses through parse. The request runs only on subscription, and every subscription, each
 * retry included, executes it again.
 */
package com.telvano.sync;

import com.facebook.FacebookException;
import com.facebook.FacebookGraphResponseException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import io.reactivex.Single;

import java.util.concurrent.Callable;

abstract class FacebookRequest<T> {

    private final GraphRequest graphRequest;

    FacebookRequest(GraphRequest graphRequest) {
        this.graphRequest = graphRequest;
    }

    Single<T> single() {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // executeAndWait blocks the subscribing thread, so callers in this code subscribe
                // on the io scheduler.
                GraphResponse graphResponse = graphRequest.executeAndWait();
                FacebookRequestError error = graphResponse.getError();
                // A Graph error becomes a thrown exception, which fails the Single and triggers
                // any retry; parse runs only for responses without an error.
                if (error != null) {
                    FacebookException exception = error.getException();
                    if (exception != null) {
                        throw exception;
                    } else {
                        // Covers an error that the SDK reports without an exception object.
                        throw new FacebookGraphResponseException(graphResponse, "unknown error");
                    }
                } else {
                    return parse(graphResponse);
                }
            }
        });
    }

    abstract T parse(GraphResponse graphResponse) throws Exception;
}
