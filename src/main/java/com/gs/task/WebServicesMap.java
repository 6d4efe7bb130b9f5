/*
 * Collects call arguments in the order they are put, for CurrencyTask.
 */
package com.gs.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of a web service call. The key of each put is the parameter's type; the order of the
 * puts alone tells the parameters apart, so only the values are kept, in order.
 */
public class WebServicesMap
{
	private List<Object> values = new ArrayList<Object>();

	public void put(String type, Object value)
	{
		// The type is dropped and a null value is kept, so it still takes its position.
		values.add(value);
	}

	public List<Object> getValues()
	{
		return values;
	}
}
