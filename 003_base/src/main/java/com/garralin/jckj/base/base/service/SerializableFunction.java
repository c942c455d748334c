package com.garralin.jckj.base.base.service;

import java.io.Serializable;
import java.util.function.Function;

/**
 * @ClassName SerializableFunction
 */
@FunctionalInterface
public interface SerializableFunction<T, R> extends Function<T, R>, Serializable {

}
