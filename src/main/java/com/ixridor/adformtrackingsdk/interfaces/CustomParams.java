/*
 * Gives a map of named parameters whose values may be of any type.
 */
package com.ixridor.adformtrackingsdk.interfaces;

import java.util.HashMap;

public interface CustomParams {

    HashMap<String, Object> getParams();
}
