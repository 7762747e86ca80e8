/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.ixnobex.developer.idcard;

public class DataBindingInfo {
}
