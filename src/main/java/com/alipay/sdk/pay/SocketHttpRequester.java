/*
 * Declares an empty public class that has no fields or methods.
 */
package com.alipay.sdk.pay;

public class SocketHttpRequester {
}
