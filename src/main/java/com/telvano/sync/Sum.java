/*
 * Adds two integers, for use as an RxJava BiFunction; a null argument throws when unboxed.
 */
package com.telvano.sync;

import io.reactivex.functions.BiFunction;

final class Sum implements BiFunction<Integer, Integer, Integer> {
    @Override
    public Integer apply(Integer integer, Integer integer2) throws Exception {
        return integer + integer2;
    }
}
