/*
 * Groups three string values as plain public fields with no behavior.
 */
package app.luban.refresh.model;

public class ConnConfigHolder {

    public String firstValue;

    public String secondValue;

    public String thirdValue;

}
