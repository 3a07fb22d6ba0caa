/*
 * Stand-in for the BaseUrl annotation that only the app's fork of Retrofit has: upstream Retrofit
 * has no per-interface base URL. ApiServiceFactory reads it to give each service its host.
 */
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseUrl {
    String value();
}
