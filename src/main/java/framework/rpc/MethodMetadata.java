package framework.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a method of a service interface goes over RPC (read by ClientProxies' synthetic client): the
 * field ids of its arguments, the field ids of the exceptions it declares, and whether it is one-way
 * (no reply).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodMetadata {
    short[] ids();

    short[] exceptionIds() default {};

    boolean oneway() default false;
}
