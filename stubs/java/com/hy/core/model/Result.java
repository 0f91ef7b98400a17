// Stand-in for the base library com.hy.core (not served): the API server's answer envelope.
package com.hy.core.model;

public class Result<T> {

    public int code;
    public String msg;
    public T data;
}
