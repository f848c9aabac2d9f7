/*
 * Plain String-to-String HashMap, without the CGI status fields.
 */
package com.quateren.vyuan.net.api.cgi;

import java.io.Serializable;
import java.util.HashMap;

public class CGI607 extends HashMap<String, String> implements Serializable {

	private static final long serialVersionUID = 1L;
}
