package com.calnenex.snapecg.user.domain;

import java.io.Serializable;

/**
 * Envelope of every server reply: {"code":"200","msg":"...","data":...}. Filled by Gson in
 * http/rest_api/JsonCallback; code "200" is success, "-1" a lost log-in, "1" a business error.
 */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string, so compare it with "200", not the number 200.
     */
    public String code;
    public String msg;
    public T data;
}
