/*
 * Serializable holder for a login reply: success flag, data string and error message.
 */
package com.norsavan.yami.personal;

import java.io.Serializable;

public class LoginRequest implements Serializable {
    public String success;
    public String data;
    public String errorMessage;
}
