/*
 * Contract for handlers that turn a JSON response string into a result object.
 */
package com.zenvaro.submithomeworkstudent.handler;

public abstract class BaseJSONObjectHandler {
    public abstract Object parseJSON(String json);
}
