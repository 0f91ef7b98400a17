/*
 * Wraps the list of items returned by a paged server response.
 */
package com.telsalio.patriarch.model;

import java.util.List;

public class Paging<T> {

    //list数据
    public List<T> items;

}
