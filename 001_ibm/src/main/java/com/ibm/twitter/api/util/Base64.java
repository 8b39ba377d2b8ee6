/*
 * Declares an empty utility class that has no fields or methods.
 */
package com.ibm.twitter.api.util;

public class Base64 {

}
