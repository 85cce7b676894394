/*
 * Gson target for an upload reply, holding the success flag and error text as strings.
 */
package com.norsavan.yami.personal;

public class CommitPersonalImageResult {
    public String success;
    public String errorMessage;
}
