package top.ixbevia.utils.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * api接口权限验证
 */
@Target(ElementType.METHOD) // 作用范围为方法上
@Retention(RetentionPolicy.RUNTIME) // 运行时生效
public @interface ApiAuth {

    /**
     * 校验接口开启
     * @return
     */
    public boolean chkAuth() default true;

    /**
     * 限制接口访问
     * @return
     */
    public boolean chkLimit() default false;
}
