/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package com.qf.mybf.receiver;

public class MyReceiveMessageListener {
}
