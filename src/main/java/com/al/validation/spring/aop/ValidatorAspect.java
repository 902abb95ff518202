/*
 * Before-advice that validates the intercepted call's target class, arguments and method name, and
 * throws ValidateException carrying the errors if any were recorded.
 */
package com.al.validation.spring.aop;

import com.al.validation.ValidatorHandler;
import com.al.validation.error.Errors;
import com.al.validation.exception.ValidateException;

import org.aspectj.lang.JoinPoint;

/**
 * 校验切片
 */
public class ValidatorAspect {
    public void doBefore(final JoinPoint jp) {
        // A new Errors per call keeps findings from leaking between invocations.
        Errors errors = new Errors();
        ValidatorHandler.getHandler().doCheck(jp.getTarget().getClass(), jp.getArgs(),jp.getSignature().getName(), errors);
        if (errors.havError()) {
            throw new ValidateException(errors);
        }
    }
}
