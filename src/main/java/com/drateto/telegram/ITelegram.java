/*
 * Contract for turning a table of named request fields into one query string, with parameters
 * joined by ampersands.
 */
package com.drateto.telegram;

import java.util.Hashtable;

public interface ITelegram {

    String getContent(Hashtable<String , String> kv);
}
