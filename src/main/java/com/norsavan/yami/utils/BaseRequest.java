/*
 * Serializable holder of two public strings: a success value and an error message.
 */
package com.norsavan.yami.utils;

import java.io.Serializable;

public class BaseRequest implements Serializable {

    public String success;
    public String errorMessage;

}
