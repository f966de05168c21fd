/*
 * Plain holder for a text result, initially empty, and two untyped lists.
 */
package http;

import java.util.ArrayList;

public final class ApiResult
{
	public String text = "";
	public ArrayList keys = new ArrayList();
	public ArrayList values = new ArrayList();

	public ApiResult()
	{
	}
}
