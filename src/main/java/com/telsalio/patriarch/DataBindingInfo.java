/*
 * Declares an empty class with only a no-argument constructor.
 */
package com.telsalio.patriarch;

public class DataBindingInfo
{
	public DataBindingInfo()
	{
	}
}
