package com.bilibili.okretro.anno;

import app.common.BaseParamsProvider;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the parameter provider that adds the common (and signed) parameters to one service
 * method's request. Methods without it get BaseParamsProvider.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestInterceptor {
    Class<? extends BaseParamsProvider> value();
}
